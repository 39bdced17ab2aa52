// Stand-in server (tests only): the reply a route gives, with its status, content type and bytes.
package standin;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

public class Resposta {

    private static final Gson GSON = new Gson();

    public final int status;
    public final String tipo;
    public final byte[] bytes;

    public Resposta(int status, String tipo, byte[] bytes) {
        this.status = status;
        this.tipo = tipo;
        this.bytes = bytes;
    }

    /** Serializes with Gson: objects, lists (an empty one gives []), maps or a JsonElement. */
    public static Resposta json(Object valor) {
        return new Resposta(200, "application/json; charset=utf-8", GSON.toJson(valor).getBytes(StandardCharsets.UTF_8));
    }

    public static Resposta texto(String texto) {
        return status(200, texto);
    }

    public static Resposta bytes(byte[] bytes, String tipo) {
        return new Resposta(200, tipo, bytes);
    }

    public static Resposta status(int status, String mensagem) {
        return new Resposta(status, "text/plain; charset=utf-8", mensagem.getBytes(StandardCharsets.UTF_8));
    }
}
