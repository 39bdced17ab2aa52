// Stand-in server (tests only): routes of reservations, over the "reserva" section of the seed data:
// the condominium's reservable resources with their periods, the cancellation reasons and the
// reservations. Status changes move a reservation between the panel's lists; the available dates and
// periods follow the reservations that hold a period; a new reservation is stored as requested.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class RotasReserva {

    private static final List<String> SOLICITADA = Arrays.asList("Reserva solicitada", "Aguardando confirmação");
    private static final String CONFIRMADA = "Reserva confirmada";
    private static final List<String> HISTORICO = Arrays.asList("Reserva cancelada", "Cancelada pelo condômino", "Realizada");
    private static final DateTimeFormatter DATA_BR = DateTimeFormatter.ofPattern("d/M/yyyy");
    private static final DateTimeFormatter DATA_LISTA = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final int PAGINA = 30;

    public static void registrar(ServidorStandIn s) {
        JsonObject reserva = s.dados("reserva");
        JsonObject condominio = s.dados("inicio").getAsJsonObject("condominio");
        JsonArray recursos = reserva.getAsJsonArray("recursos");
        JsonArray reservas = reserva.getAsJsonArray("reservas");
        // The seed gives each reservation's day as days from today ("Dia"), so that it stays ahead.
        for (JsonElement e : reservas) {
            JsonObject r = e.getAsJsonObject();
            if (r.has("Dia"))
                r.addProperty("DataReserva", LocalDate.now().plusDays(r.remove("Dia").getAsInt()) + "T00:00:00");
        }

        // The panel's three lists, by status, from the offset "controle", one page at a time.
        s.rota("POST", "/api/Reserva/ObtemPendentes", p -> lista(p, condominio, reservas, SOLICITADA, false));
        s.rota("POST", "/api/Reserva/ObtemSolicitadas", p -> lista(p, condominio, reservas, Arrays.asList(CONFIRMADA), false));
        s.rota("POST", "/api/Reserva/ObtemHistorico", p -> lista(p, condominio, reservas, HISTORICO, true));

        // Confirm (status 1) or mark as used (status 4); cancel (status 3) comes with its reason.
        s.rota("POST", "/api/Reserva/AlteraStatusReserva", p -> alterarStatus(p, reservas));
        s.rota("POST", "/api/Reserva/AlteraStatusReservaMobile", p -> alterarStatus(p, reservas));

        // The body is JSON, although the app sends it with the form content type.
        s.rota("POST", "/api/Reserva/ObtemMotivoCancelamento", p -> {
            if (p.usuarioPorNiu() == null)
                return Resposta.status(401, "Sessão inválida");
            JsonObject corpo = p.json();
            boolean deste = doCondominio(condominio, corpo.get("codCond").getAsString(), corpo.get("codAdm").getAsString());
            return Resposta.json(deste ? reserva.getAsJsonArray("motivos") : new JsonArray());
        });

        // The resources with their pictures' addresses, without their periods.
        s.rota("GET", "/api/Reserva/GetListRecursosDetalhados", p -> {
            JsonArray lista = new JsonArray();
            if (doCondominio(condominio, p.query.get("codCond"), p.query.get("codAdm")))
                for (JsonElement e : recursos) {
                    JsonObject r = e.getAsJsonObject().deepCopy();
                    r.remove("Periodos");
                    r.remove("Cor");
                    lista.add(r);
                }
            return Resposta.json(lista);
        });

        // A resource's picture: a square of its colour.
        s.rotaPrefixo("GET", "/api/Reserva/ImagemRecurso/", p -> {
            JsonObject r = recurso(recursos, p.caminho.replaceAll(".*/|\\.png$", ""));
            if (r == null)
                return Resposta.status(404, "Sem imagem");
            BufferedImage imagem = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Color cor = new Color(Integer.parseInt(r.get("Cor").getAsString(), 16));
            for (int x = 0; x < 64; x++)
                for (int y = 0; y < 64; y++)
                    imagem.setRGB(x, y, cor.getRGB());
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(imagem, "png", png);
            return Resposta.bytes(png.toByteArray(), "image/png");
        });

        // From the given day, within the resource's MaxDia days: the days with a free period.
        s.rota("POST", "/api/Reserva/ObtemDatasDisponiveisPeriodo", p -> {
            Map<String, String> f = p.form();
            if (p.usuarioPorNiu() == null)
                return Resposta.status(401, "Sessão inválida");
            JsonObject r = recurso(recursos, f.get("controle"));
            List<String> datas = new ArrayList<>();
            if (r != null && doCondominio(condominio, f.get("codCond"), f.get("codAdm"))) {
                LocalDate dia = LocalDate.parse(f.get("data"), DATA_BR);
                for (int i = 0; i < r.get("MaxDia").getAsInt(); i++, dia = dia.plusDays(1))
                    for (JsonElement periodo : r.getAsJsonArray("Periodos"))
                        if (ocupante(reservas, r, periodo.getAsJsonObject(), dia) == null) {
                            datas.add(dia.format(DATA_LISTA));
                            break;
                        }
            }
            return Resposta.json(datas);
        });

        // The resource's periods on a day, each free or held (with the unit that holds it).
        s.rota("GET", "/api/Reserva/GetPeriodosRecurso", p -> {
            if (p.usuarioPorNiu() == null)
                return Resposta.status(401, "Sessão inválida");
            JsonObject r = recurso(recursos, p.query.get("controle"));
            JsonArray periodos = new JsonArray();
            if (r != null && doCondominio(condominio, p.query.get("codCond"), p.query.get("codAdm"))) {
                LocalDate dia = LocalDate.parse(p.query.get("dataReserva"), DATA_BR);
                for (JsonElement e : r.getAsJsonArray("Periodos")) {
                    JsonObject periodo = e.getAsJsonObject().deepCopy();
                    JsonObject ocupante = ocupante(reservas, r, periodo, dia);
                    periodo.addProperty("Disponivel", ocupante == null);
                    periodo.addProperty("Unidade", ocupante == null ? "" : ocupante.get("Unidade").getAsString());
                    periodos.add(periodo);
                }
            }
            JsonObject resposta = new JsonObject();
            resposta.add("Periodos", periodos);
            return Resposta.json(resposta);
        });

        // A new reservation, stored as requested while its period is free on a day not yet past.
        s.rota("POST", "/api/Reserva/CadastrarReserva", p -> {
            JsonObject usuario = p.usuarioPorNiu();
            if (usuario == null)
                return Resposta.status(401, "Sessão inválida");
            Map<String, String> f = p.form();
            JsonObject r = recurso(recursos, f.get("controle"));
            LocalDate dia = LocalDate.parse(f.get("dataReserva"), DATA_BR);
            JsonObject periodo = null;
            if (r != null)
                for (JsonElement e : r.getAsJsonArray("Periodos"))
                    if (e.getAsJsonObject().get("idPeriodo").getAsString().equals(f.get("periodo")))
                        periodo = e.getAsJsonObject();
            if (periodo == null || !doCondominio(condominio, f.get("codCond"), f.get("codAdm"))
                    || dia.isBefore(LocalDate.now()) || ocupante(reservas, r, periodo, dia) != null)
                return Resposta.texto("false");
            int numero = 5001;
            for (JsonElement e : reservas)
                numero = Math.max(numero, e.getAsJsonObject().get("Controle").getAsInt() + 1);
            JsonObject nova = new JsonObject();
            nova.addProperty("IdReserva", String.valueOf(numero));
            nova.addProperty("ControleReserva", String.valueOf(numero));
            nova.addProperty("Controle", numero);
            nova.addProperty("Usuario", f.get("usuario"));
            nova.addProperty("Patrimonio", r.get("Descricao").getAsString());
            nova.addProperty("patrimonio_controle", r.get("Controle").getAsString());
            nova.addProperty("periodo_controle", periodo.get("idPeriodo").getAsString());
            nova.addProperty("Periodo", periodo.get("Descricao").getAsString());
            nova.addProperty("Observacao", usuario.get("Nome").getAsString());
            nova.addProperty("Unidade", f.get("unidade"));
            nova.addProperty("DataReserva", dia + "T00:00:00");
            nova.addProperty("DataCadastro", LocalDateTime.now().withNano(0).toString());
            nova.addProperty("Status", SOLICITADA.get(0));
            nova.addProperty("Imagem", r.get("Imagem").getAsString());
            nova.addProperty("CienteForaPeriodoCondoProSupervisao", Integer.parseInt(f.get("cienteForaPeriodo")));
            reservas.add(nova);
            return Resposta.texto("true");
        });
    }

    private static Resposta lista(Pedido p, JsonObject condominio, JsonArray reservas, List<String> status, boolean recentesPrimeiro) {
        if (p.usuarioPorNiu() == null)
            return Resposta.status(401, "Sessão inválida");
        Map<String, String> f = p.form();
        List<JsonObject> lista = new ArrayList<>();
        if (doCondominio(condominio, f.get("codCond"), f.get("codAdm")))
            for (JsonElement e : reservas)
                if (status.contains(e.getAsJsonObject().get("Status").getAsString()))
                    lista.add(e.getAsJsonObject());
        Comparator<JsonObject> porData = Comparator.comparing(r -> r.get("DataReserva").getAsString());
        lista.sort(recentesPrimeiro ? porData.reversed() : porData);
        int inicio = Math.min(Integer.parseInt(f.get("controle")), lista.size());
        return Resposta.json(lista.subList(inicio, Math.min(inicio + PAGINA, lista.size())));
    }

    /** status 1 confirms a requested one, 4 marks a confirmed one as used, 3 cancels either with its reason. */
    private static Resposta alterarStatus(Pedido p, JsonArray reservas) {
        if (p.usuarioPorNiu() == null)
            return Resposta.status(401, "Sessão inválida");
        Map<String, String> f = p.form();
        for (JsonElement e : reservas) {
            JsonObject r = e.getAsJsonObject();
            if (!r.get("IdReserva").getAsString().equals(f.get("Reserva")))
                continue;
            String atual = r.get("Status").getAsString();
            switch (f.get("status")) {
                case "1":
                    if (!SOLICITADA.contains(atual))
                        return Resposta.texto("false");
                    r.addProperty("Status", CONFIRMADA);
                    return Resposta.texto("true");
                case "4":
                    if (!atual.equals(CONFIRMADA))
                        return Resposta.texto("false");
                    r.addProperty("Status", "Realizada");
                    return Resposta.texto("true");
                case "3":
                    if (HISTORICO.contains(atual) || f.get("Motivo").isEmpty())
                        return Resposta.texto("false");
                    r.addProperty("Status", "Reserva cancelada");
                    r.addProperty("Motivo", f.get("Motivo"));
                    return Resposta.texto("true");
            }
        }
        return Resposta.texto("false");
    }

    private static boolean doCondominio(JsonObject condominio, String codCond, String codAdm) {
        return condominio.get("Codigo").getAsString().equals(codCond) && condominio.get("CodigoAdm").getAsString().equals(codAdm);
    }

    private static JsonObject recurso(JsonArray recursos, String controle) {
        for (JsonElement e : recursos)
            if (e.getAsJsonObject().get("Controle").getAsString().equals(controle))
                return e.getAsJsonObject();
        return null;
    }

    /** The requested, confirmed or realized reservation that holds this period of the resource on this day, or null. */
    private static JsonObject ocupante(JsonArray reservas, JsonObject recurso, JsonObject periodo, LocalDate dia) {
        for (JsonElement e : reservas) {
            JsonObject r = e.getAsJsonObject();
            String status = r.get("Status").getAsString();
            if (r.get("patrimonio_controle").getAsString().equals(recurso.get("Controle").getAsString())
                    && r.get("periodo_controle").getAsString().equals(periodo.get("idPeriodo").getAsString())
                    && r.get("DataReserva").getAsString().startsWith(dia.toString())
                    && (SOLICITADA.contains(status) || status.equals(CONFIRMADA) || status.equals("Realizada")))
                return r;
        }
        return null;
    }
}
