// Stand-in server (tests only): routes of the start (login, block check, device registration,
// condominium and user data, feature flags, units, timeline, password reminder), over the "inicio"
// section of the seed data; the timeline is built from the reservations the "reserva" section keeps.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RotasInicio {

    public static void registrar(ServidorStandIn s) {
        JsonObject inicio = s.dados("inicio");
        JsonObject condominio = inicio.getAsJsonObject("condominio");

        // Login: the seeded user's password opens a session, whose NIU and Token later calls carry.
        s.rota("POST", "/Aplicativo/Login/Usuario", p -> {
            JsonObject corpo = p.json();
            String[] sessao = s.abrirSessao(corpo.get("Login").getAsString(), corpo.get("Senha").getAsString());
            if (sessao == null)
                return Resposta.status(401, "Usuário ou senha inválidos");
            JsonObject resposta = new JsonObject();
            resposta.addProperty("NIU", sessao[0]);
            resposta.addProperty("Token", sessao[1]);
            resposta.addProperty("TokenRefresh", UUID.randomUUID().toString().replace("-", ""));
            return Resposta.json(resposta);
        });

        // Auto-login: the stored NIU and Token must still name an open session.
        s.rota("POST", "/Aplicativo/Redireciona", p ->
                sessao(p) == null ? Resposta.status(401, "Sessão inválida") : Resposta.texto("true"));

        // Block check: a blocked user's session is refused.
        s.rota("POST", "/Aplicativo/Bloqueio", p -> {
            JsonObject usuario = sessao(p);
            if (usuario == null)
                return Resposta.status(401, "Sessão inválida");
            if (usuario.get("bloqueado").getAsBoolean())
                return Resposta.status(403, "Usuário bloqueado");
            return Resposta.texto("false");
        });

        // Device registration: one record per push token, the latest details winning.
        s.rota("POST", "/Aplicativo/Atualizacao", p -> {
            JsonObject usuario = sessao(p);
            if (usuario == null)
                return Resposta.status(401, "Sessão inválida");
            JsonObject aparelho = new JsonObject();
            aparelho.addProperty("login", usuario.get("login").getAsString());
            for (Map.Entry<String, String> campo : p.form().entrySet())
                aparelho.addProperty(campo.getKey(), campo.getValue());
            JsonArray aparelhos = inicio.getAsJsonArray("aparelhos");
            for (int i = aparelhos.size() - 1; i >= 0; i--)
                if (aparelhos.get(i).getAsJsonObject().get("Push").equals(aparelho.get("Push")))
                    aparelhos.remove(i);
            aparelhos.add(aparelho);
            return Resposta.texto("true");
        });

        s.rota("POST", "/Aplicativo/ObtemDadosCondominio", p -> {
            JsonObject usuario = sessao(p);
            if (usuario == null)
                return Resposta.status(401, "Sessão inválida");
            if (!usuario.get("idCond").getAsString().equals(condominio.get("Codigo").getAsString()))
                return Resposta.status(404, "Condomínio não encontrado");
            return Resposta.json(condominio);
        });

        // The user as the app reads it: everything but the login, password and block flag.
        s.rota("POST", "/Aplicativo/ObtemDadosUsuarioMobile", p -> {
            JsonObject usuario = sessao(p);
            if (usuario == null)
                return Resposta.status(401, "Sessão inválida");
            JsonObject resposta = usuario.deepCopy();
            resposta.remove("login");
            resposta.remove("senha");
            resposta.remove("bloqueado");
            return Resposta.json(resposta);
        });

        // Images named in the seed data (the condominium's), kept as base64 PNG.
        s.rotaPrefixo("GET", "/Imagem/", p -> {
            JsonElement imagem = inicio.getAsJsonObject("imagens").get(p.caminho.substring("/Imagem/".length()));
            return imagem == null ? Resposta.status(404, "Imagem não encontrada")
                    : Resposta.bytes(Base64.getDecoder().decode(imagem.getAsString()), "image/png");
        });

        // Which of the menu's optional modules the session's condominium shows.
        s.rota("GET", "/api/Recursos/Exibicao", p -> {
            if (p.usuarioPorToken() == null)
                return Resposta.status(401, "Sessão inválida");
            JsonObject resposta = new JsonObject();
            resposta.add("Retorno", inicio.getAsJsonArray("recursos"));
            return Resposta.json(resposta);
        });

        // All the condominium's units, with the list's version as Controle; the app replaces its
        // whole table with them.
        s.rota("POST", "/api/Condominio/ObtemUnidadesCondominio", p -> {
            if (p.usuarioPorNiu() == null)
                return Resposta.status(401, "Sessão inválida");
            JsonObject resposta = new JsonObject();
            resposta.add("Controle", inicio.get("controleUnidades"));
            resposta.add("Unidade", doCondominio(p.form(), condominio) ? inicio.getAsJsonArray("unidades") : new JsonArray());
            return Resposta.json(resposta);
        });

        // The timeline: the condominium's reservations whose Controle is above the Reservas the
        // app already has, by the day reserved (a Diario entry shows its period and unit).
        s.rota("POST", "/api/Condominio/ObtemLinhaTempoCondominio", p -> {
            if (p.usuarioPorNiu() == null)
                return Resposta.status(401, "Sessão inválida");
            Map<String, String> form = p.form();
            List<JsonObject> linha = new ArrayList<>();
            if (doCondominio(form, condominio))
                for (JsonElement reserva : s.dados("reserva").getAsJsonArray("reservas"))
                    if (reserva.getAsJsonObject().get("Controle").getAsInt() > Integer.parseInt(form.get("Reservas")))
                        linha.add(diario(reserva.getAsJsonObject()));
            linha.sort(Comparator.comparing((JsonObject d) -> d.get("Data").getAsString())
                    .thenComparing(d -> Integer.parseInt(d.get("Controle").getAsString())));
            return Resposta.json(linha);
        });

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

    /** The user whose session both the NIU and the Token headers name, or null. */
    private static JsonObject sessao(Pedido p) {
        JsonObject porNiu = p.usuarioPorNiu();
        JsonObject porToken = p.usuarioPorToken();
        return porNiu != null && porNiu.equals(porToken) ? porNiu : null;
    }

    private static boolean doCondominio(Map<String, String> form, JsonObject condominio) {
        return condominio.get("Codigo").getAsString().equals(form.get("codCond"))
                && condominio.get("CodigoAdm").getAsString().equals(form.get("codAdm"));
    }

    /** A reservation as a timeline entry: its status is the subject, its area the Ambiente, its day the Data. */
    private static JsonObject diario(JsonObject reserva) {
        JsonObject d = new JsonObject();
        d.addProperty("Tipo", "Reserva");
        d.add("Assunto", reserva.get("Status"));
        d.add("Ambiente", reserva.get("Patrimonio"));
        d.addProperty("Controle", reserva.get("Controle").getAsString());
        d.add("Data", reserva.get("DataReserva"));
        d.add("Unidade", reserva.get("Unidade"));
        d.add("Periodo", reserva.get("Periodo"));
        return d;
    }
}
