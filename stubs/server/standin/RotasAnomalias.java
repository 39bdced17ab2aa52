// Stand-in server (tests only): routes of anomalies and inspections, over the "anomalias" section of the seed data.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

public class RotasAnomalias {

    private static final String API = "/api/Anomalias/";
    private static final String ATIVIDADE = "/api/Atividade/";

    public static void registrar(ServidorStandIn s) {
        // The section must hold all five arrays named below, and the routes registered here keep
        // these same instances.
        JsonObject secao = s.dados("anomalias");
        JsonArray patrimonios = secao.getAsJsonArray("patrimonios");
        JsonArray padroes = secao.getAsJsonArray("anomaliasPadrao");
        JsonArray anomalias = secao.getAsJsonArray("anomalias");
        JsonArray atividades = secao.getAsJsonArray("atividades");
        JsonArray providencias = secao.getAsJsonArray("providencias");
        // The seed gives each activity's due date in days from today, so "today's" list has rows.
        for (JsonElement a : atividades) {
            JsonObject at = a.getAsJsonObject();
            if (at.has("PrevisaoEmDias")) {
                Calendar c = Calendar.getInstance();
                // remove both reads the offset and drops the key, so these objects end with only
                // DataPrevisao. For example, 0 gives today's date and -3 gives the date three days
                // ago, both as dd/MM/yyyy.
                c.add(Calendar.DAY_OF_MONTH, at.remove("PrevisaoEmDias").getAsInt());
                at.addProperty("DataPrevisao", data(c.getTime()));
            }
        }

        // Anomalies, newest first, by asset name, paged: the pending ones, and the resolved or
        // cancelled ones.
        s.rota("POST", API + "ObterPendentes", sessao(p -> lista(p, anomalias, patrimonios, true)));
        // The last argument picks the pending anomalies (true) or every anomaly whose Status is
        // anything other than Pendente (false).
        s.rota("POST", API + "ObterTodas", sessao(p -> lista(p, anomalias, patrimonios, false)));

        s.rota("GET", API + "Obter", sessao(p -> {
            // The query value is compared with the string form of Controle, so "7" finds Controle
            // 7 but "07" finds nothing.
            JsonObject a = porControle(anomalias, "Controle", p.query.get("controle"));
            JsonObject r = new JsonObject();
            // When the anomaly is not found, Resultado is JSON null and the message is set.
            // Otherwise Resultado is a copy that carries the asset's name and image.
            r.add("Resultado", a == null ? JsonNull.INSTANCE : comPatrimonio(a, patrimonios));
            r.add("MensagensErro", erros(a == null ? "Anomalia não encontrada." : null));
            return Resposta.json(r);
        }));

        s.rota("GET", API + "Cancelada", sessao(p -> {
            // Only a pending anomaly can be cancelled, so a second cancel of the same one gets the
            // not-found message.
            JsonObject a = pendente(anomalias, p.query.get("controle"));
            if (a == null)
                return retorno("Anomalia não encontrada entre as pendentes.");
            a.addProperty("Status", "Cancelada");
            a.addProperty("DataCancelado", data(new Date()));
            a.addProperty("HoraCancelado", new SimpleDateFormat("HH:mm").format(new Date()));
            return retorno(null);
        }));

        s.rota("POST", API + "Resolvida", sessao(p -> {
            Map<String, String> f = p.form();
            // Here Controle comes from the form body, while Cancelada reads it from the query.
            JsonObject a = pendente(anomalias, f.get("Controle"));
            if (a == null)
                return retorno("Anomalia não encontrada entre as pendentes.");
            // This check runs before any field is written, so a rejected call leaves the anomaly
            // pending and unchanged.
            if (vazio(f.get("DataTermino")) || vazio(f.get("HoraTermino")))
                return retorno("Informe a data e a hora de término.");
            a.addProperty("Status", "Resolvida");
            a.addProperty("DataResolvida", f.get("DataTermino"));
            // The seconds are cut from HH:mm:ss. The check above ensures the value is not null
            // when hora reads it.
            a.addProperty("HoraResolvida", hora(f.get("HoraTermino")));
            a.addProperty("Custo", custo(f.get("Custo")));
            return retorno(null);
        }));

        // Assets to pick for a new anomaly, grouped by family, by name, paged.
        s.rota("POST", API + "ObterPatrimonios", sessao(p -> {
            Map<String, String> f = p.form();
            // A missing NomePatrimonio matches every asset.
            List<JsonObject> lista = filtrar(patrimonios, pat -> contem(pat.get("Nome").getAsString(), f.get("NomePatrimonio")));
            // false sorts before true, so assets with a family come first and those with an empty
            // family come last. Within each group they are ordered by family, then by name. For
            // example, families "B", "" and "A" come out as A, B, then the empty one.
            lista.sort(Comparator.comparing((JsonObject pat) -> pat.get("Familia").getAsString().isEmpty())
                    .thenComparing(pat -> pat.get("Familia").getAsString())
                    .thenComparing(pat -> pat.get("Nome").getAsString()));
            return resultado(pagina(lista, f));
        }));

        // The standard anomalies of the asset's family and the general ones.
        s.rota("GET", API + "ObterAnomaliasPadrao", sessao(p -> {
            // An unknown asset gives an empty list rather than an error.
            JsonObject pat = porControle(patrimonios, "Controle", p.query.get("controlePatrimonio"));
            List<JsonObject> lista = new ArrayList<>();
            if (pat != null)
                for (JsonObject padrao : filtrar(padroes, pd -> pd.get("Familia").getAsString().isEmpty()
                        || pd.get("Familia").getAsString().equals(pat.get("Familia").getAsString()))) {
                    JsonObject item = new JsonObject();
                    item.add("Id", padrao.get("Id"));
                    // The edit screen reads the id under "Controle", the new-anomaly screen under "Id".
                    item.add("Controle", padrao.get("Id"));
                    item.add("Descricao", padrao.get("Descricao"));
                    lista.add(item);
                }
            return resultado(lista);
        }));

        s.rota("POST", API + "Cadastrar", sessao(p -> {
            Map<String, String> f = p.form();
            // This runs first, so an unknown asset adds nothing. The value matched here as text
            // must also parse as an int below.
            if (porControle(patrimonios, "Controle", f.get("ControlePatrimonio")) == null)
                return retorno("Patrimônio não encontrado.");
            // The new Controle is the largest one in use plus one. For example, 3, 8 and 5 give 9,
            // and an empty list gives 1.
            int controle = 0;
            for (JsonElement a : anomalias)
                controle = Math.max(controle, a.getAsJsonObject().get("Controle").getAsInt());
            JsonObject nova = new JsonObject();
            nova.addProperty("Controle", controle + 1);
            nova.addProperty("ControlePatrimonio", Integer.parseInt(f.get("ControlePatrimonio")));
            nova.addProperty("Status", "Pendente");
            nova.addProperty("DataCancelado", "");
            nova.addProperty("HoraCancelado", "");
            // Create reads the end date and time as DataTermino and HoraTermino. The new anomaly
            // is kept only if gravar returns no error.
            String erro = gravar(nova, f, padroes, "DataTermino", "HoraTermino");
            if (erro != null)
                return retorno(erro);
            anomalias.add(nova);
            return retorno(null);
        }));

        s.rota("POST", API + "Editar", sessao(p -> {
            Map<String, String> f = p.form();
            // Edit names the anomaly ControleAnomalia, while create names the asset
            // ControlePatrimonio.
            JsonObject a = porControle(anomalias, "Controle", f.get("ControleAnomalia"));
            if (a == null)
                return retorno("Anomalia não encontrada.");
            // gravar fills a copy, so a failed validation leaves the stored anomaly untouched.
            // gravar only adds keys, so copying every key back overwrites each field it set and
            // keeps the rest.
            JsonObject copia = a.deepCopy();
            // The edit form sends the end date and time as DataResolvido and HoraResolvido, not as
            // DataTermino and HoraTermino.
            String erro = gravar(copia, f, padroes, "DataResolvido", "HoraResolvido");
            if (erro != null)
                return retorno(erro);
            for (String chave : copia.keySet())
                a.add(chave, copia.get(chave));
            return retorno(null);
        }));

        // Inspections (activities of the type asked for): today's pending ones, all pending ones
        // by due date, and the done ones, latest first; paged.
        s.rota("POST", ATIVIDADE + "ObterAtividadesPendentesDoDia", sessao(p ->
                atividades(p, atividades, patrimonios, at -> pendente(at) && at.get("DataPrevisao").getAsString().equals(data(new Date())), "DataPrevisao", false)));
        // All pending activities of the type, whatever their due date, oldest due date first. The
        // daily route above keeps only those whose DataPrevisao equals today's dd/MM/yyyy text.
        s.rota("POST", ATIVIDADE + "ObterAtividadesPendentes", sessao(p ->
                atividades(p, atividades, patrimonios, RotasAnomalias::pendente, "DataPrevisao", false)));
        // Any Status other than Pendente counts as done. recentes=true reverses the date order, so
        // the latest DataRealizada comes first.
        s.rota("POST", ATIVIDADE + "ObterAtividadesRealizadas", sessao(p ->
                atividades(p, atividades, patrimonios, at -> !pendente(at), "DataRealizada", true)));

        // The progress of one occurrence, latest first (Final 0 = all of them).
        s.rota("POST", ATIVIDADE + "ObtemProvidenciasMensagem", sessao(p -> {
            Map<String, String> f = p.form();
            // Notes keep the order they were added in, and andamento appends, so reversing puts
            // the newest note first.
            List<JsonObject> lista = filtrar(providencias, pv -> pv.get("ControleOC").getAsString().equals(f.get("ControleOC")));
            Collections.reverse(lista);
            // When Final is "0", every note is returned and Inicial is ignored. Otherwise the list
            // is paged.
            return resultado("0".equals(f.get("Final")) ? lista : pagina(lista, f));
        }));

        // Done (true) can be reported with no text. Not done (false) needs a report, as andamento
        // requires.
        s.rota("POST", ATIVIDADE + "AtividadeRealizada", sessao(p -> andamento(p, atividades, providencias, true)));
        s.rota("POST", ATIVIDADE + "AtividadeNaoRealizada", sessao(p -> andamento(p, atividades, providencias, false)));
    }

    /** Answers only calls whose Token header names an open session. */
    private static Rota sessao(Rota rota) {
        // Without a session user the call gets a plain-text 401 and the wrapped route never runs.
        return p -> p.usuarioPorToken() == null ? Resposta.status(401, "Sessão inválida") : rota.tratar(p);
    }

    /**
     * Each anomaly is copied with its asset's name first, so the NomePatrimonio filter can search
     * that name. The stored anomalies are not changed.
     */
    private static Resposta lista(Pedido p, JsonArray anomalias, JsonArray patrimonios, boolean pendentes) {
        Map<String, String> f = p.form();
        List<JsonObject> lista = new ArrayList<>();
        for (JsonObject a : filtrar(anomalias, a -> pendentes == pendente(a))) {
            JsonObject item = comPatrimonio(a, patrimonios);
            if (contem(item.get("NomePatrimonio").getAsString(), f.get("NomePatrimonio")))
                lista.add(item);
        }
        // Sorting on the negated Controle puts the largest first. For example, 2, 9 and 5 come out
        // as 9, 5, 2.
        lista.sort(Comparator.comparing((JsonObject a) -> -a.get("Controle").getAsInt()));
        return resultado(pagina(lista, f));
    }

    /** Fills an anomaly from the create or edit form; the error message, or null. */
    private static String gravar(JsonObject a, Map<String, String> f, JsonArray padroes, String dataFim, String horaFim) {
        // Id is compared as text. A missing IdAnomaliaPadrao matches nothing, so the typed
        // DescricaoOutra is used instead.
        JsonObject padrao = porControle(padroes, "Id", f.get("IdAnomaliaPadrao"));
        // A standard anomaly names itself; a typed one comes as DescricaoOutra.
        String descricao = padrao != null ? padrao.get("Descricao").getAsString() : f.get("DescricaoOutra");
        // Validation comes before any write, so on error the target object gets nothing from this
        // call.
        if (vazio(descricao) || vazio(f.get("DataInicio")) || vazio(f.get("HoraInicio")))
            return "Informe a anomalia e o início.";
        a.addProperty("IdAnomaliaPadrao", padrao != null ? padrao.get("Id").getAsInt() : 0);
        a.addProperty("Descricao", descricao);
        a.addProperty("DataInicio", f.get("DataInicio"));
        a.addProperty("HoraInicio", hora(f.get("HoraInicio")));
        // A missing end date is stored as empty. When an end date is sent, the matching end time
        // must be sent too, because hora reads it.
        String fim = f.get(dataFim) == null ? "" : f.get(dataFim);
        a.addProperty("DataResolvida", fim);
        a.addProperty("HoraResolvida", fim.isEmpty() ? "" : hora(f.get(horaFim)));
        // An end date moves only a pending anomaly to Resolvida. A cancelled or resolved one keeps
        // its Status, and nothing here sets an anomaly back to Pendente.
        if (!fim.isEmpty() && pendente(a))
            a.addProperty("Status", "Resolvida");
        a.addProperty("Observacao", f.get("Observacao") == null ? "" : f.get("Observacao"));
        a.addProperty("Custo", custo(f.get("Custo")));
        return null;
    }

    /**
     * Keeps the activities whose Tipo equals the form's Tipo and that pass filtro, and gives each
     * one five fields plus its asset's name. Every activity's ControlePatrimonio must name an
     * existing asset.
     */
    private static Resposta atividades(Pedido p, JsonArray atividades, JsonArray patrimonios,
                                       Predicate<JsonObject> filtro, String campoData, boolean recentes) {
        Map<String, String> f = p.form();
        List<JsonObject> lista = new ArrayList<>();
        for (JsonObject at : filtrar(atividades, at -> at.get("Tipo").getAsString().equals(f.get("Tipo")) && filtro.test(at))) {
            JsonObject item = new JsonObject();
            item.add("ControleOC", at.get("ControleOC"));
            item.add("DescricaoAtividade", at.get("DescricaoAtividade"));
            item.add("DataPrevisao", at.get("DataPrevisao"));
            item.add("DataRealizada", at.get("DataRealizada"));
            item.add("DescricaoPatrimonio", porControle(patrimonios, "Controle", at.get("ControlePatrimonio").getAsString()).get("Nome"));
            lista.add(item);
        }
        // inverterData turns dd/MM/yyyy into yyyyMMdd, so text order matches date order. For
        // example, 28/02 sorts before 05/03 of the same year, which plain dd/MM text would
        // reverse.
        Comparator<JsonObject> porData = Comparator.comparing(at -> inverterData(at.get(campoData).getAsString()));
        lista.sort(recentes ? porData.reversed() : porData);
        return resultado(pagina(lista, f));
    }

    /** Done or not done: records the report as progress; done also closes the occurrence. */
    private static Resposta andamento(Pedido p, JsonArray atividades, JsonArray providencias, boolean realizada) {
        Map<String, String> f = p.form();
        JsonObject at = porControle(atividades, "ControleOC", f.get("ControleOC"));
        String relato = f.get("Andamento") == null ? "" : f.get("Andamento").trim();
        boolean ok = at != null && pendente(at) && (realizada || !relato.isEmpty());
        if (ok && !relato.isEmpty()) {
            JsonObject pv = new JsonObject();
            pv.add("ControleOC", at.get("ControleOC"));
            pv.addProperty("Data", data(new Date()));
            // sessao already made sure this user exists.
            pv.add("NomeOperador", p.usuarioPorToken().get("Nome"));
            pv.addProperty("Providencia", relato);
            providencias.add(pv);
        }
        if (ok && realizada) {
            at.addProperty("Status", "Realizada");
            at.addProperty("DataRealizada", data(new Date()));
        }
        JsonObject r = new JsonObject();
        r.addProperty("Resultado", ok);
        return Resposta.json(r);
    }

    /**
     * A deep copy, so adding the asset fields leaves the stored anomaly as it was. The anomaly's
     * asset must exist.
     */
    private static JsonObject comPatrimonio(JsonObject a, JsonArray patrimonios) {
        JsonObject item = a.deepCopy();
        JsonObject pat = porControle(patrimonios, "Controle", a.get("ControlePatrimonio").getAsString());
        item.add("NomePatrimonio", pat.get("Nome"));
        item.add("UrlImagemPatrimonio", pat.get("UrlImagemPatrimonio"));
        return item;
    }

    /**
     * Status must be exactly "Pendente". Any other value counts as not pending.
     */
    private static boolean pendente(JsonObject o) {
        return o.get("Status").getAsString().equals("Pendente");
    }

    /**
     * Gives null both for an unknown Controle and for an anomaly that is no longer pending.
     */
    private static JsonObject pendente(JsonArray anomalias, String controle) {
        JsonObject a = porControle(anomalias, "Controle", controle);
        return a != null && pendente(a) ? a : null;
    }

    /**
     * Compares the field's text form with valor and returns the first stored object that matches,
     * not a copy. A null valor never matches.
     */
    private static JsonObject porControle(JsonArray lista, String campo, String valor) {
        for (JsonElement e : lista)
            if (e.getAsJsonObject().get(campo).getAsString().equals(valor))
                return e.getAsJsonObject();
        return null;
    }

    /**
     * The list holds the stored objects themselves, so a change made to an item changes the seed
     * data.
     */
    private static List<JsonObject> filtrar(JsonArray lista, Predicate<JsonObject> filtro) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : lista)
            if (filtro.test(e.getAsJsonObject()))
                r.add(e.getAsJsonObject());
        return r;
    }

    /** Rows Inicial (inclusive) to Final (exclusive). */
    private static List<JsonObject> pagina(List<JsonObject> lista, Map<String, String> f) {
        // Both bounds are clamped to the list. For example, with 5 rows, Inicial 3 and Final 10
        // give rows 3 to 4, and Inicial 8 gives an empty page. A Final below Inicial also gives an
        // empty page. Both fields must be present as integers.
        int inicial = Math.min(Integer.parseInt(f.get("Inicial")), lista.size());
        int fim = Math.max(inicial, Math.min(Integer.parseInt(f.get("Final")), lista.size()));
        return lista.subList(inicial, fim);
    }

    private static boolean contem(String texto, String termo) {
        // A null, empty or blank term matches everything. Otherwise the match is case-insensitive
        // under Locale.ROOT, with the term trimmed.
        return termo == null || texto.toLowerCase(Locale.ROOT).contains(termo.trim().toLowerCase(Locale.ROOT));
    }

    private static boolean vazio(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static Resposta resultado(List<JsonObject> lista) {
        JsonObject r = new JsonObject();
        JsonArray a = new JsonArray();
        lista.forEach(a::add);
        r.add("Resultado", a);
        return Resposta.json(r);
    }

    /** {Resultado, MensagensErro}: true with no messages when erro is null. */
    private static Resposta retorno(String erro) {
        JsonObject r = new JsonObject();
        // Resultado is true exactly when there is no error message.
        r.addProperty("Resultado", erro == null);
        r.add("MensagensErro", erros(erro));
        return Resposta.json(r);
    }

    private static JsonArray erros(String erro) {
        JsonArray a = new JsonArray();
        if (erro != null)
            a.add(erro);
        return a;
    }

    private static String data(Date d) {
        return new SimpleDateFormat("dd/MM/yyyy").format(d);
    }

    /** "HH:mm" from "HH:mm" or "HH:mm:ss". */
    private static String hora(String h) {
        // For example, "08:30:00" becomes "08:30". Text of five characters or fewer is returned as
        // it is.
        return h.length() > 5 ? h.substring(0, 5) : h;
    }

    /** dd/MM/yyyy as yyyyMMdd, for ordering. */
    private static String inverterData(String d) {
        // Text shorter than ten characters, such as "", is returned as it is, so it sorts before
        // any real date.
        return d.length() < 10 ? d : d.substring(6, 10) + d.substring(3, 5) + d.substring(0, 2);
    }

    /** The cost as the app shows it: a comma decimal, no thousands separator ("1234,50"). */
    private static String custo(String valor) {
        // The app sends a Java double ("12.5"); a cost it got back unchanged comes as "1234,50".
        String numero = vazio(valor) ? "0" : valor.contains(",") ? valor.replace(".", "").replace(",", ".") : valor;
        // For example, "12.5" gives 12,50, and "1.234,50" becomes 1234.50 and then gives 1234,50.
        // A blank cost gives 0,00.
        double v = Double.parseDouble(numero);
        // %.2f without the grouping flag uses the pt-BR decimal comma and no thousands separator.
        return String.format(new Locale("pt", "BR"), "%.2f", v);
    }
}
