// Stand-in server (tests only): routes of messages and notices (avisos), over the "mensagem" section of the seed data.
package standin;

public class RotasMensagem {

    public static void registrar(ServidorStandIn s) {
        // Routes come with the issue of each job that calls them.
    }
}
