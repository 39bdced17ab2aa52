package com.ixmedor.condoprosupervisao.Escaninho.Model;

import com.ixmedor.condoprosupervisao.Ferramentas.DateHelper;
import com.orm.SugarRecord;

/**
 * One notification sent to a unit, as the Escaninho/Envios answer lists it under "retorno" and as
 * Sugar ORM stores it (table HISTORICO_NOTIFICACOES, ordered by "data"). From the server, data is
 * the whole "yyyy-MM-ddTHH:mm:ss" timestamp; stored, it is the "yyyy-MM-dd" part and hora the rest.
 */
public class HistoricoNotificacoes extends SugarRecord {

    private String data;
    private String hora;
    private String unidade;
    private String usuario;

    public HistoricoNotificacoes() {
    }

    public HistoricoNotificacoes(String data, String hora, String unidade, String usuario) {
        this.data = data;
        this.hora = hora;
        this.unidade = unidade;
        this.usuario = usuario;
    }

    public String getData() {
        return data;
    }

    public String getHora() {
        return hora;
    }

    public String getUnidade() {
        return unidade;
    }

    public String getUsuario() {
        return usuario;
    }

    /** "yyyy-MM-dd" shown as "dd/MM/yyyy". */
    public String getDataFormatada() {
        return DateHelper.convertDataToBr(data);
    }

    /** "HH:mm:ss[.fff]" shown as "HH:mm". */
    public String getHoraFormatada() {
        return DateHelper.convertHoraToBr(hora, "HH:mm:ss");
    }
}
