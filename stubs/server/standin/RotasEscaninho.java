// Stand-in server (tests only): routes of mailboxes (escaninho), over the "escaninho" section of the seed data.
// An LED board (placa, a patrimonio with its IP in configuracoes.serial) has channels (filho, the
// channel in configuracoes.serial), each with the unit it serves (identificadores[0].serial).
// The seed leaves the boards' IP as IP_DA_PLACA: it is filled with this server's address, where
// the LED board stand-in (PlacaLed) listens. Notifications sent (envios) make the history.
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
import java.util.List;

public class RotasEscaninho {

    private static final DateTimeFormatter DATA_BR = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    public static void registrar(ServidorStandIn s) {
        JsonObject escaninho = s.dados("escaninho");
        JsonArray placas = escaninho.getAsJsonArray("placas");
        for (JsonElement placa : placas) {
            JsonObject configuracoes = placa.getAsJsonObject().getAsJsonObject("configuracoes");
            if (configuracoes.get("serial").getAsString().equals("IP_DA_PLACA"))
                configuracoes.addProperty("serial", ServidorStandIn.IP);
        }

        // The boards with their active channels.
        s.rota("GET", "/api/PatrimonioLote/Download", p -> {
            if (p.usuarioPorToken() == null)
                return Resposta.status(401, "Token inválido");
            JsonObject resposta = new JsonObject();
            resposta.add("patrimonio", placas);
            return Resposta.json(resposta);
        });

        // A channel (with its unit) on the board whose controle the app knows, or on a new board.
        // The answer's key names, in order, are the new controles: board (when new), channel, identifier.
        s.rota("POST", "/api/PatrimonioLote/Adiciona", p -> {
            if (p.usuarioPorToken() == null)
                return Resposta.status(401, "Token inválido");
            JsonObject resposta = new JsonObject();
            for (JsonElement e : p.json().getAsJsonArray("patrimonio")) {
                JsonObject novo = e.getAsJsonObject();
                JsonObject placa = novo.has("controle") ? placa(placas, novo.get("controle").getAsString()) : null;
                if (placa == null) {
                    placa = novo.deepCopy();
                    placa.remove("ControleInterno");
                    placa.add("filho", new JsonArray());
                    placa.addProperty("controle", proximoControle(escaninho));
                    placas.add(placa);
                    resposta.addProperty(placa.get("controle").getAsString(), "patrimonio");
                }
                for (JsonElement f : novo.getAsJsonArray("filho")) {
                    JsonObject filho = f.getAsJsonObject().deepCopy();
                    filho.addProperty("controle", proximoControle(escaninho));
                    resposta.addProperty(filho.get("controle").getAsString(), "filho");
                    for (JsonElement i : filho.getAsJsonArray("identificadores")) {
                        i.getAsJsonObject().addProperty("controle", proximoControle(escaninho));
                        resposta.addProperty(i.getAsJsonObject().get("controle").getAsString(), "identificador");
                    }
                    placa.getAsJsonArray("filho").add(filho);
                }
            }
            return Resposta.json(resposta);
        });

        // New IP for the board, and new channel and unit for the channel, found by their controles.
        s.rota("POST", "/api/PatrimonioLote/Edita", p -> {
            if (p.usuarioPorToken() == null)
                return Resposta.status(401, "Token inválido");
            int editados = 0;
            for (JsonElement e : p.json().getAsJsonArray("patrimonio")) {
                JsonObject editado = e.getAsJsonObject();
                JsonObject placa = editado.has("controle") ? placa(placas, editado.get("controle").getAsString()) : null;
                if (placa == null)
                    continue;
                placa.add("configuracoes", editado.get("configuracoes"));
                placa.add("descricao", editado.get("descricao"));
                for (JsonElement f : editado.getAsJsonArray("filho")) {
                    JsonObject filho = filho(placa, f.getAsJsonObject().get("controle"));
                    if (filho != null) {
                        filho.add("configuracoes", f.getAsJsonObject().get("configuracoes"));
                        filho.add("descricao", f.getAsJsonObject().get("descricao"));
                        filho.add("identificadores", f.getAsJsonObject().get("identificadores"));
                        editados++;
                    }
                }
            }
            JsonObject resposta = new JsonObject();
            resposta.addProperty("editados", editados);
            return Resposta.json(resposta);
        });

        // Takes the channels with these controles off their boards.
        s.rota("POST", "/api/PatrimonioLote/Inativa", p -> {
            if (p.usuarioPorToken() == null)
                return Resposta.status(401, "Token inválido");
            boolean inativado = false;
            for (JsonElement c : p.json().getAsJsonArray("controles"))
                for (JsonElement placa : placas) {
                    JsonObject filho = filho(placa.getAsJsonObject(), c);
                    if (filho != null)
                        inativado = placa.getAsJsonObject().getAsJsonArray("filho").remove(filho);
                }
            JsonObject resposta = new JsonObject();
            if (inativado)
                resposta.addProperty("inativado", true);
            else
                resposta.addProperty("retorno", "Não encontrado");
            return Resposta.json(resposta);
        });

        // The push to each collected unit: each one sent is kept as an envio in the user's name.
        s.rota("POST", "/api/Escaninho/Aviso", p -> {
            JsonObject usuario = p.usuarioPorToken();
            if (usuario == null)
                return Resposta.status(401, "Token inválido");
            String agora = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString();
            JsonArray tags = p.json().getAsJsonArray("Tag");
            for (JsonElement tag : tags) {
                JsonObject envio = new JsonObject();
                envio.addProperty("data", agora);
                envio.add("unidade", tag);
                envio.add("usuario", usuario.get("Nome"));
                escaninho.getAsJsonArray("envios").add(envio);
            }
            JsonObject resposta = new JsonObject();
            resposta.addProperty("enviados", tags.size());
            return Resposta.json(resposta);
        });

        // The envios whose day lies within DataInicio..DataFim (dd/MM/yyyy), oldest first.
        s.rota("POST", "/api/Escaninho/Envios", p -> {
            if (p.usuarioPorToken() == null)
                return Resposta.status(401, "Token inválido");
            LocalDate inicio = LocalDate.parse(p.json().get("DataInicio").getAsString(), DATA_BR);
            LocalDate fim = LocalDate.parse(p.json().get("DataFim").getAsString(), DATA_BR);
            List<JsonElement> envios = new ArrayList<>();
            for (JsonElement e : escaninho.getAsJsonArray("envios")) {
                LocalDate dia = LocalDateTime.parse(e.getAsJsonObject().get("data").getAsString()).toLocalDate();
                if (!dia.isBefore(inicio) && !dia.isAfter(fim))
                    envios.add(e);
            }
            envios.sort(Comparator.comparing(e -> e.getAsJsonObject().get("data").getAsString()));
            JsonArray retorno = new JsonArray();
            envios.forEach(retorno::add);
            JsonObject resposta = new JsonObject();
            resposta.add("retorno", retorno);
            return Resposta.json(resposta);
        });
    }

    private static JsonObject placa(JsonArray placas, String controle) {
        for (JsonElement placa : placas)
            if (placa.getAsJsonObject().get("controle").getAsString().equals(controle))
                return placa.getAsJsonObject();
        return null;
    }

    private static JsonObject filho(JsonObject placa, JsonElement controle) {
        for (JsonElement filho : placa.getAsJsonArray("filho"))
            if (filho.getAsJsonObject().get("controle").equals(controle))
                return filho.getAsJsonObject();
        return null;
    }

    private static String proximoControle(JsonObject escaninho) {
        int controle = escaninho.get("proximoControle").getAsInt();
        escaninho.addProperty("proximoControle", controle + 1);
        return String.valueOf(controle);
    }
}
