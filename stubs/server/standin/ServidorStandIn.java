// Stand-in server (tests only) for the app's REST servers: one HTTPS server on port 443 of 127.0.0.1 (or -Dstandin.ip) for
// all the app's hosts, routing by method and path to the routes of each module, which keep their
// state in memory, seeded from stubs/server/dados.json. It also starts the LED board stand-in.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ServidorStandIn {

    /** The loopback address it listens on: 127.0.0.1, or another one given as -Dstandin.ip. */
    public static final String IP = System.getProperty("standin.ip", "127.0.0.1");
    private static final String DADOS = "stubs/server/dados.json";
    private static final char[] SENHA = "standin".toCharArray();
    private static ServidorStandIn instancia;
    private static int proximoNiu = 1000;

    private final Path raiz;
    private final PlacaLed placa;
    private final HttpsServer https;
    private JsonObject dados;
    private final Map<String, Rota> rotas = new HashMap<>();
    private final Map<String, Rota> prefixos = new HashMap<>();
    private final Map<String, String> sessoesNiu = new HashMap<>();
    private final Map<String, String> sessoesToken = new HashMap<>();

    /** Starts the server and the LED board once (per Robolectric sandbox); later calls return the same server. */
    public static synchronized ServidorStandIn iniciar() {
        // A sandbox's server is stopped when another sandbox's tests take the port: start it again.
        if (instancia == null || System.getProperties().get("standin.https") != instancia.https) {
            try {
                instancia = new ServidorStandIn();
            } catch (Exception e) {
                throw new IllegalStateException("O servidor stand-in não iniciou", e);
            }
        }
        return instancia;
    }

    /** Reloads the seed data, registers all routes again, ends all sessions and clears the LED board. */
    public static synchronized void reiniciar() {
        try {
            iniciar().carregar();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        instancia.placa.limpar();
    }

    private ServidorStandIn() throws Exception {
        raiz = raizDoProjeto();
        carregar();
        KeyStore chaves = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(raiz.resolve("target/standin/servidor.p12"))) {
            chaves.load(in, SENHA);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(chaves, SENHA);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        liberar("standin.https");
        https = HttpsServer.create(new InetSocketAddress(IP, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::atender);
        https.start();
        System.getProperties().put("standin.https", https);
        placa = new PlacaLed();
    }

    /**
     * Stops the listener that a test class in another Robolectric sandbox (another class loader,
     * e.g. another graphics mode) left on the port, so that this sandbox's server can take it.
     */
    static void liberar(String chave) {
        Object anterior = System.getProperties().get(chave);
        if (anterior instanceof HttpServer)
            ((HttpServer) anterior).stop(0);
    }

    /** The project root: the first folder, from the working one upwards, that holds the seed data. */
    private static Path raizDoProjeto() {
        for (Path pasta = Paths.get("").toAbsolutePath(); pasta != null; pasta = pasta.getParent())
            if (Files.exists(pasta.resolve(DADOS)))
                return pasta;
        throw new IllegalStateException(DADOS + " não encontrado");
    }

    private synchronized void carregar() throws IOException {
        try (Reader leitor = Files.newBufferedReader(raiz.resolve(DADOS), StandardCharsets.UTF_8)) {
            dados = JsonParser.parseReader(leitor).getAsJsonObject();
        }
        rotas.clear();
        prefixos.clear();
        sessoesNiu.clear();
        sessoesToken.clear();
        RotasInicio.registrar(this);
        RotasAnomalias.registrar(this);
        RotasPatrimonio.registrar(this);
        RotasReserva.registrar(this);
        RotasMensagem.registrar(this);
        RotasCorrespondencias.registrar(this);
        RotasConsumo.registrar(this);
        RotasEscaninho.registrar(this);
    }

    /** The module's section of the seed data ("inicio", "anomalias"...), live: changes stay until reiniciar. */
    public JsonObject dados(String secao) {
        return dados.getAsJsonObject(secao);
    }

    /** Answers requests with this method and this path (case-insensitive, any host). */
    public void rota(String metodo, String caminho, Rota rota) {
        rotas.put(chave(metodo, caminho), rota);
    }

    /** Answers requests with this method whose path starts with the prefix; the longest prefix wins. */
    public void rotaPrefixo(String metodo, String prefixo, Rota rota) {
        prefixos.put(chave(metodo, prefixo), rota);
    }

    public PlacaLed placa() {
        return placa;
    }

    /** Checks a seeded user's login and password and opens a session: {NIU, Token}, or null. */
    public synchronized String[] abrirSessao(String login, String senha) {
        JsonObject usuario = usuario(login);
        if (usuario == null || !usuario.get("senha").getAsString().equals(senha))
            return null;
        String niu = String.valueOf(proximoNiu++);
        String token = UUID.randomUUID().toString().replace("-", "");
        sessoesNiu.put(niu, login);
        sessoesToken.put(token, login);
        return new String[]{niu, token};
    }

    synchronized JsonObject usuarioDaSessao(boolean porNiu, String chave) {
        return chave == null ? null : usuario((porNiu ? sessoesNiu : sessoesToken).get(chave));
    }

    private JsonObject usuario(String login) {
        for (JsonElement u : dados("inicio").getAsJsonArray("usuarios"))
            if (u.getAsJsonObject().get("login").getAsString().equals(login))
                return u.getAsJsonObject();
        return null;
    }

    private static String chave(String metodo, String caminho) {
        return metodo.toUpperCase(Locale.ROOT) + " " + caminho.toLowerCase(Locale.ROOT);
    }

    private synchronized void atender(HttpExchange troca) throws IOException {
        Resposta resposta;
        try {
            Pedido pedido = new Pedido(this, troca);
            String chave = chave(pedido.metodo, pedido.caminho);
            Rota rota = rotas.get(chave);
            String melhor = "";
            if (rota == null)
                for (Map.Entry<String, Rota> p : prefixos.entrySet())
                    if (chave.startsWith(p.getKey()) && p.getKey().length() > melhor.length()) {
                        melhor = p.getKey();
                        rota = p.getValue();
                    }
            if (rota == null) {
                System.err.println("Servidor stand-in: sem rota para " + chave);
                resposta = Resposta.status(404, "Sem rota para " + pedido.metodo + " " + pedido.caminho);
            } else {
                resposta = rota.tratar(pedido);
            }
        } catch (Exception e) {
            e.printStackTrace();
            resposta = Resposta.status(500, String.valueOf(e));
        }
        troca.getResponseHeaders().set("Content-Type", resposta.tipo);
        troca.sendResponseHeaders(resposta.status, resposta.bytes.length == 0 ? -1 : resposta.bytes.length);
        if (resposta.bytes.length > 0)
            troca.getResponseBody().write(resposta.bytes);
        troca.close();
    }
}
