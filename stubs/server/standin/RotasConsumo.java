// Stand-in server (tests only): routes of meter readings (consumo), over the "consumo" section of the seed data:
// the common-area meters ("patrimonios"), the types of unit meters ("tipos") and the unit meters of each type
// ("medidoresUnidade"), the readings of all of them ("leituras") and the references a new meter can be made from
// ("referencias", by asset type). Every call must carry the Token of an open session.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Registers the meter routes, each wrapped by comSessao. The handlers share the section's
 * JsonArrays and JsonObject captured at registration, so readings stored by Novo and assets
 * created by cadastra show up in later list, chart and count calls. List answers are wrapped as
 * {Retorno: [...]}, while the references and cadastra routes answer with bare JSON. Each stored
 * reading keeps its time as ISO local date-time text, which quando parses. The period bodies send
 * dd/MM/yyyy dates, which dia parses.
 */
public class RotasConsumo {

    private static final DateTimeFormatter BR = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    public static void registrar(ServidorStandIn s) {
        JsonObject consumo = s.dados("consumo");
        JsonArray patrimonios = consumo.getAsJsonArray("patrimonios");
        JsonArray tipos = consumo.getAsJsonArray("tipos");
        JsonArray medidoresUnidade = consumo.getAsJsonArray("medidoresUnidade");
        JsonArray leituras = consumo.getAsJsonArray("leituras");
        JsonObject referencias = consumo.getAsJsonObject("referencias");

        // Common-area meters: the assets registered as consumption meters.
        s.rota("GET", "/api/Consumo/Patrimonios", comSessao(p -> {
            // Only assets whose medidorConsumo is true are listed, so every asset needs that
            // boolean field.
            JsonArray lista = new JsonArray();
            for (JsonObject m : objetos(patrimonios))
                if (m.get("medidorConsumo").getAsBoolean())
                    lista.add(campos(m, "descricao", "controle", "familia"));
            return retorno(lista);
        }));

        // Types of unit meters.
        s.rota("GET", "/api/Consumo/Patrimonios/Unidade", comSessao(p -> retorno(tipos)));

        // The unit meters of one type.
        s.rota("GET", "/api/Consumo/Patrimonio/Unidade", comSessao(p -> {
            JsonArray lista = new JsonArray();
            // A meter's tipo is compared with the controle query as text, so an unknown type gives
            // an empty list.
            for (JsonObject m : objetos(medidoresUnidade))
                if (m.get("tipo").getAsString().equals(p.query.get("controle")))
                    lista.add(campos(m, "controle", "descricao", "unidade"));
            return retorno(lista);
        }));

        // A meter's readings in a period, the newest first.
        s.rota("POST", "/api/Consumo/Registros", comSessao(p -> {
            JsonObject corpo = p.json();
            // The start is midnight of dataInicio and the end is midnight of the day after
            // dataFim, excluded. That way every reading on the last day falls inside the period.
            LocalDateTime inicio = dia(corpo.get("dataInicio").getAsString()).atStartOfDay();
            LocalDateTime fim = dia(corpo.get("dataFim").getAsString()).plusDays(1).atStartOfDay();
            JsonArray lista = new JsonArray();
            List<JsonObject> doMedidor = leiturasDe(leituras, corpo.get("controle").getAsString());
            // leiturasDe returns the oldest first, so walking it backwards gives the newest first.
            for (int i = doMedidor.size() - 1; i >= 0; i--) {
                LocalDateTime quando = quando(doMedidor.get(i));
                if (!quando.isBefore(inicio) && quando.isBefore(fim))
                    lista.add(campos(doMedidor.get(i), "data", "usuario", "leitura"));
            }
            return retorno(lista);
        }));

        // A meter's consumption per month of the period: the month's last reading less the last one before the
        // month (or the month's first, when there is none before).
        s.rota("POST", "/api/Consumo/Grafico", comSessao(p -> {
            JsonObject corpo = p.json();
            // Only the months of the two dates count for the chart; the days are ignored.
            YearMonth primeiro = YearMonth.from(dia(corpo.get("dataInicio").getAsString()));
            YearMonth ultimo = YearMonth.from(dia(corpo.get("dataFim").getAsString()));
            List<JsonObject> doMedidor = leiturasDe(leituras, corpo.get("controle").getAsString());
            JsonArray lista = new JsonArray();
            for (YearMonth mes = primeiro; !mes.isAfter(ultimo); mes = mes.plusMonths(1)) {
                BigDecimal anterior = null, primeiraDoMes = null, ultimaDoMes = null;
                // The readings go oldest first, so anterior ends as the last reading before the
                // month, and primeiraDoMes is set only once.
                for (JsonObject l : doMedidor) {
                    YearMonth daLeitura = YearMonth.from(quando(l));
                    BigDecimal valor = new BigDecimal(l.get("leitura").getAsString());
                    if (daLeitura.isBefore(mes))
                        anterior = valor;
                    else if (daLeitura.equals(mes)) {
                        primeiraDoMes = primeiraDoMes == null ? valor : primeiraDoMes;
                        ultimaDoMes = valor;
                    }
                }
                // A month with no readings is left out of the chart, not shown as zero.
                if (ultimaDoMes == null)
                    continue;
                JsonObject periodo = new JsonObject();
                // The month is written without a leading zero, followed by a slash and the year.
                periodo.addProperty("periodo", mes.getMonthValue() + "/" + mes.getYear());
                // For example, a reading of 100 before the month and readings of 120 and 150 in it
                // give 50. With no earlier reading they give 150 - 120 = 30. toPlainString keeps
                // the result out of exponent form.
                periodo.addProperty("valor", ultimaDoMes.subtract(anterior != null ? anterior : primeiraDoMes).toPlainString());
                lista.add(periodo);
            }
            return retorno(lista);
        }));

        // New readings, by the session's user: each one is stored when its meter exists.
        s.rota("POST", "/api/Consumo/Novo", comSessao(p -> {
            JsonArray lista = new JsonArray();
            // Each entry gets one result, in the order sent. An unknown meter gives cadastrado
            // false and stores nothing.
            for (JsonObject r : objetos(p.json().getAsJsonArray("registros"))) {
                String controle = r.get("controle").getAsString();
                boolean existe = acha(patrimonios, controle) != null || acha(medidoresUnidade, controle) != null;
                if (existe) {
                    JsonObject leitura = new JsonObject();
                    leitura.addProperty("controle", controle);
                    // A value like "yyyy-MM-dd 14:05" becomes "yyyy-MM-ddT14:05:00", the ISO form
                    // that quando parses.
                    leitura.addProperty("data", r.get("data").getAsString().replace(' ', 'T') + ":00");
                    // comSessao already made sure this user exists.
                    leitura.addProperty("usuario", p.usuarioPorToken().get("Nome").getAsString());
                    // stripTrailingZeros turns 12.500 into 12.5, but 100.0 into 1E+2.
                    // toPlainString then writes that as "100".
                    leitura.addProperty("leitura", r.get("leitura").getAsBigDecimal().stripTrailingZeros().toPlainString());
                    leituras.add(leitura);
                }
                JsonObject resultado = new JsonObject();
                resultado.addProperty("controle", controle);
                resultado.addProperty("cadastrado", existe);
                lista.add(resultado);
            }
            return retorno(lista);
        }));

        // The references of an asset type by family, with how many assets use each.
        s.rota("GET", "/api/patrimonio/tipos/referencias", comSessao(p -> {
            JsonArray familias = new JsonArray();
            // An unknown type id gives an empty list of families.
            JsonArray doTipo = referencias.getAsJsonArray(p.query.get("id"));
            for (JsonObject f : objetos(doTipo != null ? doTipo : new JsonArray())) {
                JsonArray refs = new JsonArray();
                for (JsonObject r : objetos(f.getAsJsonArray("patrimonios"))) {
                    JsonObject ref = r.deepCopy();
                    // This counts the assets whose referencia is this reference's controle, so
                    // every seeded asset needs a referencia field.
                    int quantidade = 0;
                    for (JsonObject m : objetos(patrimonios))
                        if (m.get("referencia").getAsString().equals(r.get("controle").getAsString()))
                            quantidade++;
                    ref.addProperty("quantidade", quantidade);
                    refs.add(ref);
                }
                JsonObject familia = new JsonObject();
                familia.add("familia", f.get("familia"));
                familia.add("patrimonios", refs);
                familias.add(familia);
            }
            return Resposta.json(familias);
        }));

        // A new asset of a type, from one of its references; a consumption meter shows among the meters.
        s.rota("POST", "/api/patrimonio/cadastra", comSessao(p -> {
            JsonObject corpo = p.json();
            JsonArray doTipo = referencias.getAsJsonArray(corpo.has("tipo") ? corpo.get("tipo").getAsString() : "");
            String descricao = corpo.has("descricao") ? corpo.get("descricao").getAsString().trim() : "";
            // The call is valid only when the type has references, a referencia is sent and the
            // description is not blank.
            boolean valido = doTipo != null && corpo.has("referencia") && !descricao.isEmpty();
            if (valido) {
                // The reference must appear in at least one family of the type. |= keeps true once
                // any family has it.
                valido = false;
                for (JsonObject f : objetos(doTipo))
                    valido |= acha(f.getAsJsonArray("patrimonios"), corpo.get("referencia").getAsString()) != null;
            }
            JsonObject resposta = new JsonObject();
            resposta.addProperty("Retorno", valido);
            if (valido) {
                JsonObject novo = new JsonObject();
                // The code is CM followed by the asset count plus one, padded to two digits. For
                // example, 4 assets give CM05 and 99 give CM100.
                novo.addProperty("controle", String.format("CM%02d", patrimonios.size() + 1));
                novo.addProperty("descricao", descricao);
                novo.addProperty("familia", corpo.has("familia") ? corpo.get("familia").getAsString() : "");
                novo.addProperty("referencia", corpo.get("referencia").getAsString());
                // With medidorConsumo true, the new asset is listed by /api/Consumo/Patrimonios.
                novo.addProperty("medidorConsumo", corpo.has("medidorConsumo") && corpo.get("medidorConsumo").getAsBoolean());
                patrimonios.add(novo);
                resposta.add("Controle", novo.get("controle"));
            }
            return Resposta.json(resposta);
        }));
    }

    private static Rota comSessao(Rota rota) {
        // Without a session user the call gets a plain-text 401 and the wrapped route never runs.
        return p -> p.usuarioPorToken() == null ? Resposta.status(401, "Sessão inválida") : rota.tratar(p);
    }

    private static Resposta retorno(JsonArray lista) {
        JsonObject resposta = new JsonObject();
        resposta.add("Retorno", lista);
        return Resposta.json(resposta);
    }

    private static List<JsonObject> objetos(JsonArray lista) {
        List<JsonObject> objetos = new ArrayList<>();
        for (JsonElement e : lista)
            objetos.add(e.getAsJsonObject());
        return objetos;
    }

    /**
     * Copies only the named fields. Gson stores a field the source lacks as JSON null.
     */
    private static JsonObject campos(JsonObject origem, String... nomes) {
        JsonObject copia = new JsonObject();
        for (String nome : nomes)
            copia.add(nome, origem.get(nome));
        return copia;
    }

    /**
     * Returns the first object whose controle matches, so every element needs a controle field.
     */
    private static JsonObject acha(JsonArray lista, String controle) {
        for (JsonObject o : objetos(lista))
            if (o.get("controle").getAsString().equals(controle))
                return o;
        return null;
    }

    /** A meter's readings, the oldest first. */
    private static List<JsonObject> leiturasDe(JsonArray leituras, String controle) {
        List<JsonObject> doMedidor = new ArrayList<>();
        for (JsonObject l : objetos(leituras))
            if (l.get("controle").getAsString().equals(controle))
                doMedidor.add(l);
        // The sort is stable, so readings with the same time keep their stored order. The route
        // and chart loops rely on this oldest-first order.
        doMedidor.sort(Comparator.comparing(RotasConsumo::quando));
        return doMedidor;
    }

    private static LocalDateTime quando(JsonObject leitura) {
        // The data field must be ISO local date-time text, as Novo stores it.
        return LocalDateTime.parse(leitura.get("data").getAsString());
    }

    /** "dd/MM/yyyy", maybe followed by a time, as the app sends it. */
    private static LocalDate dia(String data) {
        // Only the first ten characters are parsed, so any time that follows is ignored. The text
        // must have at least ten characters.
        return LocalDate.parse(data.substring(0, 10), BR);
    }
}
