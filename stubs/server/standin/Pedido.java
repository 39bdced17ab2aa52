// Stand-in server (tests only): one request as the routes read it, with its query, headers, body,
// form fields, JSON, multipart file and the session user that its NIU or Token header names.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class Pedido {

    public final String metodo;
    public final String caminho;
    /** Query parameters, decoded. */
    public final Map<String, String> query;
    public final byte[] bytes;
    private final Map<String, String> cabecalhos = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final ServidorStandIn servidor;

    Pedido(ServidorStandIn servidor, HttpExchange troca) throws IOException {
        this.servidor = servidor;
        metodo = troca.getRequestMethod();
        caminho = troca.getRequestURI().getPath();
        query = pares(troca.getRequestURI().getRawQuery());
        for (Map.Entry<String, List<String>> c : troca.getRequestHeaders().entrySet())
            cabecalhos.put(c.getKey(), c.getValue().get(0));
        bytes = troca.getRequestBody().readAllBytes();
    }

    /** The header's value, whatever the case of its name, or null. */
    public String cabecalho(String nome) {
        return cabecalhos.get(nome);
    }

    public String corpo() {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** The body as a form: encoded or raw "a=b&c=d" text. */
    public Map<String, String> form() {
        return pares(corpo());
    }

    public JsonObject json() {
        return JsonParser.parseString(corpo()).getAsJsonObject();
    }

    /** The content of the multipart part with this name (the app sends its image as "file"), or null. */
    public byte[] arquivo(String parte) {
        String tipo = cabecalho("Content-Type");
        int i = tipo == null ? -1 : tipo.indexOf("boundary=");
        if (i < 0)
            return null;
        String limite = tipo.substring(i + 9).split(";")[0].replace("\"", "").trim();
        String texto = new String(bytes, StandardCharsets.ISO_8859_1);
        for (String p : texto.split(Pattern.quote("--" + limite))) {
            int fim = p.indexOf("\r\n\r\n");
            if (fim < 0 || !p.substring(0, fim).contains("name=\"" + parte + "\""))
                continue;
            String conteudo = p.substring(fim + 4);
            if (conteudo.endsWith("\r\n"))
                conteudo = conteudo.substring(0, conteudo.length() - 2);
            return conteudo.getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    /** The seeded user whose session the NIU header names, or null. */
    public JsonObject usuarioPorNiu() {
        return servidor.usuarioDaSessao(true, cabecalho("NIU"));
    }

    /** The seeded user whose session the Token header names, or null. */
    public JsonObject usuarioPorToken() {
        return servidor.usuarioDaSessao(false, cabecalho("Token"));
    }

    private static Map<String, String> pares(String texto) {
        Map<String, String> pares = new LinkedHashMap<>();
        if (texto == null || texto.isEmpty())
            return pares;
        for (String par : texto.split("&")) {
            int igual = par.indexOf('=');
            if (igual < 0)
                pares.put(decodificar(par), "");
            else
                pares.put(decodificar(par.substring(0, igual)), decodificar(par.substring(igual + 1)));
        }
        return pares;
    }

    /** URL-decodes, keeping the raw text where it is not valid encoding. */
    private static String decodificar(String texto) {
        try {
            return URLDecoder.decode(texto, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return texto;
        }
    }
}
