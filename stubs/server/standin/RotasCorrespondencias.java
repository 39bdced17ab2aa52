// Stand-in server (tests only): routes of mail, full and simple, over the "correspondencias" section of the seed data.
// Both modules share the one list of mail ("itens"): what one registers, the other lists. A new item gets the first
// activity's description as its status; Modifica/Atividades and Alta move it to another activity; Baixa delivers it
// (Status "Entregue"); uploaded images are kept in memory and served back at the URL that Imagens/Lista gives.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RotasCorrespondencias {

    private static final DateTimeFormatter DATA = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final String[] CAMPOS = {"Controle", "Unidade", "Destinatario", "Remetente", "Tipo", "tipoDesc",
            "Recebimento", "HoraRecebimento", "CodigoBarra", "Origem", "origemDesc", "Documento", "Observacao", "Status"};
    private static final String URL_IMAGEM = "https://api.example/api/Correspondencia/Imagem/Arquivo/";

    public static void registrar(ServidorStandIn s) {
        JsonObject dados = s.dados("correspondencias");
        JsonArray itens = dados.getAsJsonArray("itens");
        JsonArray atividades = dados.getAsJsonArray("atividades");
        Map<String, byte[]> arquivos = new HashMap<>();
        // The seed gives each item's age in days ("DiasAtras"), so the default last-7-days lists always hold it.
        for (JsonElement e : itens) {
            JsonObject item = e.getAsJsonObject();
            item.addProperty("Recebimento", LocalDate.now().minusDays(item.remove("DiasAtras").getAsLong()).format(DATA));
            if (item.has("DataEntregue"))
                item.addProperty("DataEntregue", LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).format(ISO));
        }

        s.rota("POST", "/api/Correspondencia/Listar", p -> {
            if (p.usuarioPorToken() == null)
                return Resposta.status(401, "Token inválido");
            JsonObject filtro = p.json();
            boolean entregues = filtro.has("Entregues") && filtro.get("Entregues").getAsString().equalsIgnoreCase("true");
            LocalDate de = data(texto(filtro, "DataDe")), ate = data(texto(filtro, "DataAte"));
            String status = texto(filtro, "Status"), unidade = texto(filtro, "Unidade");
            List<JsonObject> lista = new ArrayList<>();
            for (JsonElement e : itens) {
                JsonObject item = e.getAsJsonObject();
                LocalDate recebimento = LocalDate.parse(item.get("Recebimento").getAsString(), DATA);
                if (entregue(item) == entregues && (de == null || !recebimento.isBefore(de)) && (ate == null || !recebimento.isAfter(ate))
                        && (status.isEmpty() || status.equals(texto(item, "Status")))
                        && (unidade.isEmpty() || unidade.equals(texto(item, "Unidade"))))
                    lista.add(item);
            }
            lista.sort(Comparator.comparing(i -> entregues ? texto(i, "DataEntregue")
                    : LocalDate.parse(texto(i, "Recebimento"), DATA) + texto(i, "HoraRecebimento")));
            JsonObject resposta = new JsonObject();
            JsonArray retorno = new JsonArray();
            lista.forEach(retorno::add);
            resposta.add("Retorno", retorno);
            resposta.addProperty("Total", lista.size());
            return Resposta.json(resposta);
        });

        s.rota("GET", "/api/Correspondencia/Detalhes", p -> {
            JsonObject item = item(itens, "Controle", p.query.get("controle"));
            return p.usuarioPorToken() == null ? Resposta.status(401, "Token inválido")
                    : item == null ? Resposta.status(404, "Correspondência não encontrada") : retorno(item);
        });

        s.rota("GET", "/api/Correspondencia/Detalhes/CodigoBarra", p -> {
            JsonObject item = item(itens, "CodigoBarra", p.query.get("codigo"));
            return p.usuarioPorToken() == null ? Resposta.status(401, "Token inválido")
                    : item == null ? Resposta.status(404, "Correspondência não encontrada") : retorno(item);
        });

        s.rota("GET", "/api/Correspondencia/Codigo/Valida", p -> {
            if (p.usuarioPorToken() == null)
                return Resposta.status(401, "Token inválido");
            String codigo = p.query.getOrDefault("codigo", "");
            String texto = !codigo.matches("\\d{1,9}") ? "Código inválido"
                    : item(itens, "CodigoBarra", codigo) != null ? "Etiqueta já cadastrada" : "Código válido";
            JsonObject resposta = new JsonObject();
            resposta.addProperty("Retorno", texto);
            return Resposta.json(resposta);
        });

        s.rota("GET", "/api/Correspondencia/Atividades/Lista", p -> lista(p, atividades));
        s.rota("GET", "/api/Correspondencia/Cadastro/Origem", p -> lista(p, dados.getAsJsonArray("origens")));
        s.rota("GET", "/api/Correspondencia/Cadastro/Tipo", p -> lista(p, dados.getAsJsonArray("tipos")));
        s.rota("GET", "/api/Correspondencia/Cadastro/Moradores", p -> {
            JsonArray moradores = new JsonArray();
            for (JsonElement m : dados.getAsJsonArray("moradores"))
                if (texto(m.getAsJsonObject(), "Unidade").equals(p.query.get("unidade")))
                    moradores.add(m);
            return lista(p, moradores);
        });

        // Registers mail from either module; the reply carries the keys that each module reads.
        s.rota("POST", "/api/Correspondencia/Cadastro/Nova", p -> {
            if (p.usuarioPorToken() == null)
                return Resposta.status(401, "Token inválido");
            JsonObject corpo = p.json(), item = new JsonObject();
            for (String campo : CAMPOS)
                item.addProperty(campo, texto(corpo, campo));
            boolean valida = !item.get("Unidade").getAsString().isEmpty() && !item.get("Remetente").getAsString().isEmpty()
                    && data(item.get("Recebimento").getAsString()) != null
                    && (item.get("CodigoBarra").getAsString().isEmpty() || item(itens, "CodigoBarra", item.get("CodigoBarra").getAsString()) == null);
            int numero = dados.get("proximoControle").getAsInt();
            if (valida) {
                dados.addProperty("proximoControle", numero + 1);
                item.addProperty("Controle", String.valueOf(numero));
                item.addProperty("Status", atividades.get(0).getAsJsonObject().get("Descricao").getAsString());
                itens.add(item);
            }
            JsonObject retorno = new JsonObject();
            retorno.addProperty("Cadastrada", valida);
            if (valida) {
                retorno.addProperty("@NumeroControle", numero);
                retorno.addProperty("NumeroControle", numero);
                retorno.addProperty("Id", String.valueOf(numero));
                retorno.addProperty("CódigoBarra", item.get("CodigoBarra").getAsString());
                retorno.addProperty("CodigoBarra", item.get("CodigoBarra").getAsString());
            }
            return retorno(retorno);
        });

        // Gives each listed label the activity; Alta then applies it to the item.
        s.rota("POST", "/api/Correspondencia/Modifica/Atividades", p -> {
            if (p.usuarioPorToken() == null)
                return Resposta.status(401, "Token inválido");
            JsonArray lista = p.json().getAsJsonArray("Lista");
            boolean ok = lista.size() > 0;
            for (JsonElement e : lista) {
                JsonObject r = e.getAsJsonObject();
                JsonObject item = r.has("Codigo") ? item(itens, "CodigoBarra", r.get("Codigo").getAsString()) : null;
                JsonObject atividade = r.has("Atividade") ? item(atividades, "Controle", r.get("Atividade").getAsString()) : null;
                ok &= item != null && atividade != null && !entregue(item);
                if (item != null && atividade != null)
                    item.addProperty("AtividadePendente", atividade.get("Descricao").getAsString());
            }
            JsonObject resposta = new JsonObject();
            resposta.addProperty("Retorno", ok);
            return Resposta.json(resposta);
        });

        s.rota("GET", "/api/Correspondencia/Alta", p -> {
            if (p.usuarioPorToken() == null)
                return Resposta.status(401, "Token inválido");
            JsonObject item = item(itens, "Controle", p.query.get("controle"));
            boolean alta = item != null && item.has("AtividadePendente");
            if (alta)
                item.add("Status", item.remove("AtividadePendente"));
            JsonObject retorno = new JsonObject();
            retorno.addProperty("Alta", alta);
            return retorno(retorno);
        });

        // Delivers the item. The reply is the delivery as recorded (the posted fields, image paths included) with
        // the result under "Retorno": the offline sync reads the first, the delivery step the second.
        s.rota("POST", "/api/Correspondencia/Baixa", p -> {
            if (p.usuarioPorToken() == null)
                return Resposta.status(401, "Token inválido");
            JsonObject baixa = p.json();
            JsonObject item = item(itens, "Controle", texto(baixa, "Controle"));
            boolean ok = item != null && !entregue(item) && !texto(baixa, "Entregador").isEmpty() && !texto(baixa, "Receptor").isEmpty();
            if (ok) {
                item.addProperty("Status", "Entregue");
                item.addProperty("DataEntregue", LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).format(ISO));
                item.addProperty("Entregador", texto(baixa, "Entregador"));
                item.addProperty("Receptor", texto(baixa, "Receptor"));
                item.addProperty("ObservacaoBaixa", texto(baixa, "Observacao"));
            }
            JsonObject resultado = new JsonObject();
            resultado.addProperty("Baixa", ok);
            baixa.add("Retorno", resultado);
            return Resposta.json(baixa);
        });

        // Multipart upload of one image of an item: Tipo "1" is the document photo, "2" the signature.
        s.rota("POST", "/api/Correspondencia/Imagem/Form/", p -> {
            if (p.usuarioPorToken() == null)
                return Resposta.status(401, "Token inválido");
            JsonObject item = item(itens, "Controle", p.cabecalho("Controle"));
            String tipo = p.cabecalho("Tipo");
            byte[] arquivo = p.arquivo("file");
            if (item == null || arquivo == null || arquivo.length == 0 || !("1".equals(tipo) || "2".equals(tipo)))
                return Resposta.status(400, "Imagem inválida");
            String nome = item.get("Controle").getAsString() + "-" + (arquivos.size() + 1);
            arquivos.put(nome, arquivo);
            if (!item.has("Imagens"))
                item.add("Imagens", new JsonArray());
            JsonObject imagem = new JsonObject();
            imagem.addProperty("Descricao", tipo.equals("2") ? "Assinatura" : "Foto");
            imagem.addProperty("Arquivo", URL_IMAGEM + nome);
            item.getAsJsonArray("Imagens").add(imagem);
            return Resposta.json(imagem);
        });

        s.rota("GET", "/api/Correspondencia/Imagens/Lista", p -> {
            JsonObject item = item(itens, "Controle", p.query.get("id"));
            if (p.usuarioPorToken() == null)
                return Resposta.status(401, "Token inválido");
            return lista(p, item == null || !item.has("Imagens") ? new JsonArray() : item.getAsJsonArray("Imagens"));
        });

        s.rotaPrefixo("GET", "/api/Correspondencia/Imagem/Arquivo/", p -> {
            byte[] arquivo = arquivos.get(p.caminho.substring(p.caminho.lastIndexOf('/') + 1));
            if (arquivo == null)
                return Resposta.status(404, "Imagem não encontrada");
            return Resposta.bytes(arquivo, arquivo.length > 1 && arquivo[0] == (byte) 0x89 ? "image/png" : "image/jpeg");
        });

        // The server's clock, which dates new mail.
        s.rota("GET", "/Aplicativo/Hora", p -> {
            JsonObject resposta = new JsonObject();
            resposta.addProperty("Retorno", LocalDateTime.now().truncatedTo(ChronoUnit.MILLIS).toString());
            return Resposta.json(resposta);
        });
    }

    private static boolean entregue(JsonObject item) {
        return texto(item, "Status").contains("Entregue");
    }

    /** The field as text; "" when absent or null. */
    private static String texto(JsonObject o, String campo) {
        JsonElement e = o.get(campo);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A dd/MM/yyyy date, or null when empty or not a date (no limit). */
    private static LocalDate data(String texto) {
        try {
            return texto.isEmpty() ? null : LocalDate.parse(texto, DATA);
        } catch (Exception e) {
            return null;
        }
    }

    private static JsonObject item(JsonArray lista, String campo, String valor) {
        for (JsonElement e : lista)
            if (valor != null && valor.equals(texto(e.getAsJsonObject(), campo)))
                return e.getAsJsonObject();
        return null;
    }

    private static Resposta retorno(JsonElement valor) {
        JsonObject resposta = new JsonObject();
        resposta.add("Retorno", valor);
        return Resposta.json(resposta);
    }

    private static Resposta lista(Pedido p, JsonArray lista) {
        return p.usuarioPorToken() == null ? Resposta.status(401, "Token inválido") : retorno(lista);
    }
}
