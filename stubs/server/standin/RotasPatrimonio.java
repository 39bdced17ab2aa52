// Stand-in server (tests only): routes of assets (patrimônio), over the "patrimonio" section of the seed data:
// lists by group, by parent and by text, details, delete (refused while the asset has restrictions,
// confirmed when it has linked assets), edit and registration with the photo, which is kept and
// served back at the asset's FotoUrl; and the form's types, environments and references.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Collator;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Predicate;

public class RotasPatrimonio {
    private static final String FOTOS = "https://portarias.example/izelador/Foto/";

    public static void registrar(ServidorStandIn s) {
        JsonObject dados = s.dados("patrimonio");
        JsonArray patrimonios = dados.getAsJsonArray("patrimonios");
        Map<Integer, byte[]> fotos = new HashMap<>();
        for (JsonElement e : patrimonios) {
            JsonObject p = e.getAsJsonObject();
            if (p.has("ArquivoFoto"))
                fotos.put(p.get("ControleFoto").getAsInt(), lerArquivo(p.get("ArquivoFoto").getAsString()));
        }

        s.rota("POST", "/izelador/Grupos", sessao(s, p -> {
            TreeSet<String> grupos = new TreeSet<>(Collator.getInstance(new Locale("pt", "BR")));
            for (JsonElement e : patrimonios)
                if (!texto(e.getAsJsonObject(), "Grupo").isEmpty())
                    grupos.add(texto(e.getAsJsonObject(), "Grupo"));
            JsonArray lista = new JsonArray();
            for (String g : grupos) {
                JsonObject grupo = new JsonObject();
                grupo.addProperty("Grupo", g);
                lista.add(grupo);
            }
            return resultado(lista);
        }));
        s.rota("POST", "/izelador/PatrimoniosPorGrupo", sessao(s, p -> {
            String grupo = p.form().getOrDefault("grupo", "");
            return resultado(filtrar(dados, q -> texto(q, "Grupo").equalsIgnoreCase(grupo)));
        }));
        s.rota("POST", "/izelador/PatrimoniosPeloPai", sessao(s, p -> {
            int pai = numero(p.form().get("controle"));
            return resultado(filtrar(dados, q -> q.get("ControlePai").getAsInt() == pai));
        }));
        s.rota("POST", "/izelador/BuscaPatrimonio", sessao(s, p -> {
            String busca = p.form().getOrDefault("Texto", "").toLowerCase();
            return resultado(filtrar(dados, q -> texto(q, "Descricao").toLowerCase().contains(busca)
                    || texto(q, "Grupo").toLowerCase().contains(busca)));
        }));
        s.rota("POST", "/izelador/PatrimoniosPorControle", sessao(s, p -> {
            JsonObject q = achar(patrimonios, "Controle", numero(p.form().get("controle")));
            JsonObject r = new JsonObject();
            if (q != null)
                r.add("Resultado", saida(dados, q));
            return Resposta.json(r);
        }));

        s.rota("POST", "/izelador/ExcluiPatrimonio", sessao(s, p -> {
            int controle = numero(p.form().get("controle"));
            JsonObject q = achar(patrimonios, "Controle", controle);
            JsonObject r = new JsonObject();
            if (q == null) {
                r.addProperty("Resultado", false);
                return Resposta.json(r);
            }
            JsonArray filhos = filtrar(dados, f -> f.get("ControlePai").getAsInt() == controle);
            JsonObject erro = new JsonObject();
            if (!texto(q, "Restricoes").isEmpty()) {
                erro.addProperty("Confirmacao", "O patrimônio " + texto(q, "Descricao") + " possui restrições.");
                erro.addProperty("Reprovacao", texto(q, "Restricoes"));
            } else if (filhos.size() > 0 && !"true".equals(p.form().get("confirmacaoOk"))) {
                erro.addProperty("Confirmacao", "O patrimônio " + texto(q, "Descricao") + " possui " + filhos.size() + " patrimônio(s) vinculado(s), que ficarão sem vínculo.");
                erro.add("Reprovacao", JsonNull.INSTANCE);
            } else {
                for (JsonElement f : patrimonios)
                    if (f.getAsJsonObject().get("ControlePai").getAsInt() == controle)
                        f.getAsJsonObject().addProperty("ControlePai", 0);
                patrimonios.remove(q);
                r.addProperty("Resultado", true);
                return Resposta.json(r);
            }
            r.add("Erro", erro);
            // Written by hand: Gson would leave out the null Reprovacao that asks for confirmation.
            return new Resposta(200, "application/json; charset=utf-8", r.toString().getBytes(StandardCharsets.UTF_8));
        }));

        s.rota("POST", "/izelador/AtualizaPatrimonio", sessao(s, p -> {
            Map<String, String> form = p.form();
            JsonObject q = achar(patrimonios, "Controle", numero(form.get("Controle")));
            JsonObject r = new JsonObject();
            String erro = q == null ? "Patrimônio não encontrado." : validar(dados, form);
            if (erro != null) {
                r.addProperty("Erro", erro);
                return Resposta.json(r);
            }
            gravar(dados, q, form, fotos);
            r.addProperty("Resultado", true);
            return Resposta.json(r);
        }));
        s.rota("POST", "/izelador/CadastraPatrimonio", sessao(s, p -> {
            Map<String, String> form = p.form();
            JsonObject r = new JsonObject();
            String erro = validar(dados, form);
            if (erro != null) {
                r.addProperty("Erro", erro);
                return Resposta.json(r);
            }
            JsonObject q = new JsonObject();
            q.addProperty("Controle", proximo(patrimonios, "Controle"));
            q.addProperty("ControleFoto", 0);
            gravar(dados, q, form, fotos);
            patrimonios.add(q);
            r.addProperty("Resultado", true);
            r.addProperty("Controle", q.get("Controle").getAsInt());
            return Resposta.json(r);
        }));
        s.rotaPrefixo("GET", "/izelador/Foto/", p -> {
            byte[] foto = fotos.get(numero(p.caminho.replaceAll(".*/|\\..*", "")));
            if (foto == null)
                return Resposta.status(404, "Foto não encontrada");
            return Resposta.bytes(foto, foto.length > 0 && foto[0] == (byte) 0x89 ? "image/png" : "image/jpeg");
        });

        s.rota("POST", "/izelador/Tipos", sessao(s, p -> lista(dados.getAsJsonArray("tipos"))));
        s.rota("POST", "/izelador/Ambientes", sessao(s, p -> lista(dados.getAsJsonArray("ambientes"))));
        s.rota("POST", "/izelador/Vinculados", sessao(s, p -> {
            JsonArray vinculos = new JsonArray();
            for (JsonElement e : patrimonios) {
                JsonObject q = e.getAsJsonObject(), v = new JsonObject();
                v.add("Id", q.get("Controle"));
                v.add("Controle", q.get("Controle"));
                v.addProperty("Descricao", texto(q, "Descricao"));
                v.addProperty("Grupo", texto(q, "Grupo"));
                vinculos.add(v);
            }
            return lista(vinculos);
        }));
        s.rota("POST", "/izelador/ReferenciasPorTipo", sessao(s, p ->
                lista(referencias(dados, numero(p.form().get("tipo")), ""))));
        s.rota("POST", "/izelador/Referencias", sessao(s, p ->
                lista(referencias(dados, numero(p.form().get("tipo")), p.form().getOrDefault("Texto", "")))));
    }

    /** Answers only calls whose NIU header names an open session. */
    private static Rota sessao(ServidorStandIn s, Rota rota) {
        return p -> p.usuarioPorNiu() == null ? Resposta.status(401, "Sessão inválida") : rota.tratar(p);
    }

    /** {"Resultado":[...]}, or [] when nothing was found (the app reads a short reply as "none"). */
    private static Resposta resultado(JsonArray lista) {
        return lista.size() == 0 ? Resposta.json(lista) : lista(lista);
    }

    private static Resposta lista(JsonArray lista) {
        JsonObject r = new JsonObject();
        r.add("Resultado", lista);
        return Resposta.json(r);
    }

    private static JsonArray filtrar(JsonObject dados, Predicate<JsonObject> filtro) {
        JsonArray lista = new JsonArray();
        for (JsonElement e : dados.getAsJsonArray("patrimonios"))
            if (filtro.test(e.getAsJsonObject()))
                lista.add(saida(dados, e.getAsJsonObject()));
        return lista;
    }

    /** The asset as the app reads it: the names of its type, reference, environment and parent, and its photo's URL. */
    private static JsonObject saida(JsonObject dados, JsonObject q) {
        JsonObject o = q.deepCopy();
        o.remove("Restricoes");
        o.remove("ArquivoFoto");
        JsonObject tipo = achar(dados.getAsJsonArray("tipos"), "Id", q.get("Tipo").getAsInt());
        JsonObject ref = achar(dados.getAsJsonArray("referencias"), "Id", q.get("Referencia").getAsInt());
        JsonObject amb = achar(dados.getAsJsonArray("ambientes"), "Controle", q.get("Ambiente").getAsInt());
        JsonObject pai = achar(dados.getAsJsonArray("patrimonios"), "Controle", q.get("ControlePai").getAsInt());
        o.addProperty("TipoDesc", tipo == null ? "" : texto(tipo, "Nome"));
        o.addProperty("ReferenciaDesc", ref == null ? "" : texto(ref, "Descricao"));
        o.addProperty("AmbienteDesc", amb == null ? "" : texto(amb, "Nome"));
        o.addProperty("PaiDesc", pai == null ? "" : texto(pai, "Descricao"));
        int foto = q.get("ControleFoto").getAsInt();
        o.addProperty("FotoUrl", foto > 0 ? FOTOS + foto + ".jpg" : "");
        return o;
    }

    private static String validar(JsonObject dados, Map<String, String> form) {
        String descricao = form.getOrDefault("Descricao", "").trim();
        if (descricao.isEmpty() || descricao.length() > 100)
            return "A descrição deve ter entre 1 e 100 caracteres.";
        if (achar(dados.getAsJsonArray("tipos"), "Id", numero(form.get("Tipo"))) == null)
            return "Tipo de patrimônio inválido.";
        return null;
    }

    /** Writes the form's fields into the asset: a field left out is cleared; an image becomes its new photo. */
    private static void gravar(JsonObject dados, JsonObject q, Map<String, String> form, Map<Integer, byte[]> fotos) {
        q.addProperty("Descricao", form.get("Descricao").trim());
        q.addProperty("Tipo", numero(form.get("Tipo")));
        q.addProperty("Referencia", Math.max(0, numero(form.get("Referencia"))));
        q.addProperty("Ambiente", Math.max(0, numero(form.get("Ambiente"))));
        q.addProperty("ControlePai", Math.max(0, numero(form.get("ControlePai"))));
        q.addProperty("Grupo", form.getOrDefault("Familia", ""));
        q.addProperty("Serie", form.getOrDefault("NumeroSerie", ""));
        q.addProperty("Marca", form.getOrDefault("Marca", ""));
        q.addProperty("Local", form.getOrDefault("Localizacao", ""));
        q.addProperty("Ativo_Fixo", form.getOrDefault("AtivoFixo", ""));
        q.addProperty("Detalhes", form.getOrDefault("Detalhes", ""));
        String imagem = form.get("Imagem");
        if (imagem != null && imagem.length() > 2) {
            String[] valores = imagem.substring(1, imagem.length() - 1).split(",\\s*");
            byte[] foto = new byte[valores.length];
            for (int i = 0; i < valores.length; i++)
                foto[i] = Byte.parseByte(valores[i].trim());
            int controleFoto = fotos.keySet().stream().max(Integer::compare).orElse(0) + 1;
            fotos.put(controleFoto, foto);
            q.addProperty("ControleFoto", controleFoto);
        }
    }

    /** The references of one type (0: those without a type) whose description holds the text. */
    private static JsonArray referencias(JsonObject dados, int tipo, String texto) {
        JsonArray lista = new JsonArray();
        for (JsonElement e : dados.getAsJsonArray("referencias")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("Tipo").getAsInt() == tipo && texto(r, "Descricao").toLowerCase().contains(texto.toLowerCase()))
                lista.add(r);
        }
        return lista;
    }

    private static JsonObject achar(JsonArray lista, String chave, int valor) {
        for (JsonElement e : lista)
            if (e.getAsJsonObject().get(chave).getAsInt() == valor)
                return e.getAsJsonObject();
        return null;
    }

    private static int proximo(JsonArray lista, String chave) {
        int maior = 0;
        for (JsonElement e : lista)
            maior = Math.max(maior, e.getAsJsonObject().get(chave).getAsInt());
        return maior + 1;
    }

    private static String texto(JsonObject o, String chave) {
        return o.has(chave) ? o.get(chave).getAsString() : "";
    }

    private static int numero(String valor) {
        try {
            return Integer.parseInt(valor.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static byte[] lerArquivo(String caminho) {
        try {
            return Files.readAllBytes(Paths.get(caminho));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
