// Stand-in server (tests only): routes of messages and notices (avisos), over the "mensagem" section of the seed data.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class RotasMensagem {

    private static final DateTimeFormatter DATA = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    public static void registrar(ServidorStandIn s) {
        JsonObject dados = s.dados("mensagem");
        JsonObject condominio = s.dados("inicio").getAsJsonObject("condominio");
        JsonArray mensagens = dados.getAsJsonArray("mensagens");
        JsonObject providencias = dados.getAsJsonObject("providencias");
        JsonArray avisos = dados.getAsJsonArray("avisos");
        // The dates handed out by ObtemDataServidor: a notice's push is signed with one of them.
        Set<String> datas = new HashSet<>();

        // A new message from the session's user to a unit (W) or to the staff (W síndico, Z portaria).
        s.rota("POST", "/api/Recados/InsertRecadoMobile", p -> {
            JsonObject usuario = p.usuarioPorNiu();
            if (usuario == null)
                return Resposta.status(401, "Sessão inválida");
            Map<String, String> f = p.form();
            String tipo = f.getOrDefault("TipoChamado", "");
            if (!usuario.get("idUser").getAsString().equals(f.get("idUser")) || vazio(f, "Conteudo") || vazio(f, "Assunto")
                    || vazio(f, "UndForm") || !(tipo.equals("W") || tipo.equals("Z")))
                return Resposta.texto("false");
            JsonObject m = new JsonObject();
            m.addProperty("NumControle", maior(mensagens) + 1);
            m.addProperty("Assunto", f.get("Assunto"));
            m.addProperty("Solicitante", usuario.get("Nome").getAsString());
            m.addProperty("Unidade", f.get("UndForm"));
            m.addProperty("Conteudo", f.get("Conteudo"));
            m.addProperty("Data", LocalDateTime.now().format(DATA));
            m.addProperty("ControleEntidade", tipo);
            mensagens.add(m);
            return Resposta.texto("true");
        });

        // History: a page of "quantidade" messages, newest first, from the offset "controle".
        s.rota("POST", "/api/Recados/ObtemMensagens", p -> listarMensagens(p, condominio, mensagens, false));
        // New messages: those above the control number "controle", newest first.
        s.rota("POST", "/api/Recados/ObtemMensagensNovas", p -> listarMensagens(p, condominio, mensagens, true));

        // A message's thread, oldest reply first.
        s.rota("POST", "/api/Recados/ObtemProvidenciasMensagem", p -> {
            if (p.usuarioPorNiu() == null)
                return Resposta.status(401, "Sessão inválida");
            Map<String, String> f = p.form();
            JsonArray respostas = providencias.getAsJsonArray(f.get("controle"));
            return Resposta.json(doCondominio(condominio, f) && respostas != null ? respostas : new JsonArray());
        });

        // A reply of the session's user to a message.
        s.rota("POST", "/api/Recados/CadastraAndamentoOcorrencia", p -> {
            JsonObject usuario = p.usuarioPorNiu();
            if (usuario == null)
                return Resposta.status(401, "Sessão inválida");
            Map<String, String> f = p.form();
            String controle = f.get("controle");
            if (!doCondominio(condominio, f) || porCampo(mensagens, "NumControle", controle) == null || vazio(f, "andamento")
                    || !usuario.get("idUser").getAsString().equals(f.get("usuario")))
                return Resposta.texto("false");
            JsonObject resposta = new JsonObject();
            resposta.addProperty("Providencia", f.get("andamento"));
            resposta.addProperty("IdOperador", usuario.get("idUser").getAsInt());
            resposta.addProperty("NomeOperador", usuario.get("Nome").getAsString());
            resposta.addProperty("Data", LocalDateTime.now().format(DATA));
            if (!providencias.has(controle))
                providencias.add(controle, new JsonArray());
            providencias.getAsJsonArray(controle).add(resposta);
            return Resposta.texto("true");
        });

        // The server's date and time, as text.
        s.rota("POST", "/api/Data/ObtemDataServidor", p -> {
            if (p.usuarioPorNiu() == null)
                return Resposta.status(401, "Sessão inválida");
            String data = LocalDateTime.now().format(DATA);
            datas.add(data);
            return Resposta.texto(data);
        });

        // A new notice of the session's user for the condominium; the answer is its id.
        s.rota("POST", "/api/Avisos/InsertAviso", p -> {
            JsonObject usuario = p.usuarioPorNiu();
            if (usuario == null)
                return Resposta.status(401, "Sessão inválida");
            Map<String, String> f = p.form();
            if (!usuario.get("idUser").getAsString().equals(f.get("idUser")) || vazio(f, "Conteudo")
                    || !condominio.get("Codigo").getAsString().equals(f.get("idCond"))
                    || !condominio.get("CodigoAdm").getAsString().equals(f.get("idAdm")))
                return Resposta.texto("0");
            JsonObject aviso = new JsonObject();
            aviso.addProperty("NumControle", maior(avisos) + 1);
            aviso.addProperty("Conteudo", f.get("Conteudo"));
            aviso.addProperty("Operador", usuario.get("Nome").getAsString());
            aviso.addProperty("Data", LocalDateTime.now().format(DATA));
            aviso.addProperty("idNoticia", UUID.randomUUID().toString().replace("-", ""));
            aviso.addProperty("push", false);
            avisos.add(aviso);
            return Resposta.texto(aviso.get("idNoticia").getAsString());
        });

        // Pushes a notice to the condominium: the hash must be SHA-1 of "<a date handed out>##<token>".
        s.rota("POST", "/api/Avisos/PushAviso", p -> {
            JsonObject usuario = p.usuarioPorToken();
            if (usuario == null)
                return Resposta.status(401, "Sessão inválida");
            Map<String, String> f = p.form();
            JsonObject aviso = porCampo(avisos, "idNoticia", f.get("idNoticia"));
            boolean assinado = false;
            for (String data : datas)
                assinado |= sha1(data + "##" + p.cabecalho("Token")).equals(f.get("hash"));
            if (aviso == null || !assinado || !doCondominio(condominio, f)
                    || !usuario.get("login").getAsString().equals(f.get("login")))
                return Resposta.texto("false");
            aviso.addProperty("push", true);
            return Resposta.texto("true");
        });

        // The notices above the control number "controle", newest first.
        s.rota("POST", "/api/Avisos/ObtemAvisos", p -> {
            if (p.usuarioPorToken() == null)
                return Resposta.status(401, "Sessão inválida");
            Map<String, String> f = p.form();
            JsonArray lista = new JsonArray();
            if (doCondominio(condominio, f))
                for (JsonObject aviso : decrescente(avisos))
                    if (aviso.get("NumControle").getAsInt() > Integer.parseInt(f.get("controle")))
                        lista.add(aviso);
            return Resposta.json(lista);
        });
    }

    private static Resposta listarMensagens(Pedido p, JsonObject condominio, JsonArray mensagens, boolean novas) {
        if (p.usuarioPorNiu() == null)
            return Resposta.status(401, "Sessão inválida");
        Map<String, String> f = p.form();
        JsonArray lista = new JsonArray();
        if (!doCondominio(condominio, f))
            return Resposta.json(lista);
        int controle = Integer.parseInt(f.get("controle"));
        int quantidade = Integer.parseInt(f.get("quantidade"));
        List<JsonObject> ordenadas = decrescente(mensagens);
        if (novas)
            ordenadas.removeIf(m -> m.get("NumControle").getAsInt() <= controle);
        int inicio = novas ? 0 : controle;
        for (int i = Math.max(inicio, 0); i < ordenadas.size() && i < inicio + quantidade; i++)
            lista.add(ordenadas.get(i));
        return Resposta.json(lista);
    }

    /** The items, highest NumControle first. */
    private static List<JsonObject> decrescente(JsonArray itens) {
        List<JsonObject> lista = new ArrayList<>();
        for (JsonElement e : itens)
            lista.add(e.getAsJsonObject());
        lista.sort(Comparator.comparingInt((JsonObject o) -> o.get("NumControle").getAsInt()).reversed());
        return lista;
    }

    private static int maior(JsonArray itens) {
        int maior = 0;
        for (JsonElement e : itens)
            maior = Math.max(maior, e.getAsJsonObject().get("NumControle").getAsInt());
        return maior;
    }

    private static JsonObject porCampo(JsonArray itens, String campo, String valor) {
        for (JsonElement e : itens)
            if (e.getAsJsonObject().get(campo).getAsString().equals(valor))
                return e.getAsJsonObject();
        return null;
    }

    private static boolean doCondominio(JsonObject condominio, Map<String, String> f) {
        return condominio.get("Codigo").getAsString().equals(f.get("codCond"))
                && condominio.get("CodigoAdm").getAsString().equals(f.get("codAdm"));
    }

    private static boolean vazio(Map<String, String> f, String campo) {
        return f.getOrDefault(campo, "").trim().isEmpty();
    }

    private static String sha1(String texto) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-1").digest(texto.getBytes(StandardCharsets.UTF_8));
        return String.format("%040x", new BigInteger(1, hash));
    }
}
