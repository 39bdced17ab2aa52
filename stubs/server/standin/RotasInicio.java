// Stand-in server (tests only): routes of the start (login, condominium, password reminder),
// over the "inicio" section of the seed data.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class RotasInicio {

    public static void registrar(ServidorStandIn s) {
        JsonObject inicio = s.dados("inicio");

        // Password reminder: one e-mail goes to each seeded user with that address.
        s.rota("POST", "/Aplicativo/Lembrete/Senha", p -> {
            String email = p.json().get("Email").getAsString();
            int enviados = 0;
            for (JsonElement u : inicio.getAsJsonArray("usuarios"))
                if (u.getAsJsonObject().get("Email").getAsString().equalsIgnoreCase(email))
                    enviados++;
            JsonObject resposta = new JsonObject();
            resposta.addProperty("enviados", enviados);
            return Resposta.json(resposta);
        });
    }
}
