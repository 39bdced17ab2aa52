// Stand-in server (tests only): one route of the server, answering one request.
package standin;

@FunctionalInterface
public interface Rota {
    Resposta tratar(Pedido p) throws Exception;
}
