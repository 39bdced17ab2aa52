package com.ixmedor.condoprosupervisao.Consumo.Model;

import com.orm.SugarRecord;

/**
 * One stored reading of a meter (Sugar table LEITURA_MODEL), also read by Gson from the history
 * reply. A server row carries data as "yyyy-MM-dd'T'HH:mm:ss"; a display row carries the day
 * ("yyyy-MM-dd", or "" when the day was shown above) and the time apart.
 */
public class LeituraModel extends SugarRecord {

    String data;
    String hora;
    String usuario;
    String leitura;
    String controle;
    long dataTime;

    public LeituraModel() {
    }

    public LeituraModel(String data, String usuario, String leitura) {
        this.data = data;
        this.usuario = usuario;
        this.leitura = leitura;
    }

    public LeituraModel(String formatData, String formatHora, String usuario, String leitura) {
        this(formatData, usuario, leitura);
        this.hora = formatHora;
    }

    public String getData() {
        return data;
    }

    public String getHora() {
        return hora;
    }

    public String getUsuario() {
        return usuario;
    }

    public String getLeitura() {
        return leitura;
    }

    public String getControle() {
        return controle;
    }

    public void setControle(String controle) {
        this.controle = controle;
    }

    public long getDataTime() {
        return dataTime;
    }

    public void setDataTime(long dataTime) {
        this.dataTime = dataTime;
    }

    /** The day, "yyyy-MM-dd", or "" when there is none. */
    public String getFormatData() {
        return data == null ? "" : data.split("T")[0];
    }

    /** The time, "HH:mm:ss". */
    public String getFormatHora() {
        return data != null && data.contains("T") ? data.split("T")[1] : hora;
    }
}
