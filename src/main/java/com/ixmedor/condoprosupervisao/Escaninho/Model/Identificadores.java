/*
 * Gson model for one identifier entry of a Filho, with controle, serial, resumido, tipoAtor,
 * tipoIdentificador and ator strings. SincronizarHelper uses serial as the unidade of a
 * registration row and controle as its identifier control. The six-argument constructor takes
 * serial before controle, which is the reverse of the field order. The one-argument form sets only
 * serial and is the one Filho(unidade, ip) uses.
 */
package com.ixmedor.condoprosupervisao.Escaninho.Model;

import com.google.gson.annotations.SerializedName;

public class Identificadores {
    @SerializedName("controle")
    private String Controle;
    @SerializedName("serial")
    private String Serial;
    @SerializedName("resumido")
    private String Resumido;
    @SerializedName("tipoAtor")
    private String TipoAtor;
    /**
     * The JSON key is "tipoIdentificador", while the field and its accessors are spelled
     * Tipoidentificador.
     */
    @SerializedName("tipoIdentificador")
    private String Tipoidentificador;
    @SerializedName("ator")
    private String Ator;

    public Identificadores(String serial, String controle, String resumido, String tipoAtor, String tipoidentificador, String ator) {
        Serial = serial;
        Controle = controle;
        Resumido = resumido;
        TipoAtor = tipoAtor;
        Tipoidentificador = tipoidentificador;
        Ator = ator;
    }

    public Identificadores(String serial){
        setSerial(serial);
    }
    public Identificadores(){}

    public String getControle() {
        return Controle;
    }

    public void setControle(String controle) {
        Controle = controle;
    }

    public String getSerial() {
        return Serial;
    }

    public void setSerial(String serial) {
        Serial = serial;
    }

    public String getResumido() {
        return Resumido;
    }

    public void setResumido(String resumido) {
        Resumido = resumido;
    }

    public String getTipoAtor() {
        return TipoAtor;
    }

    public void setTipoAtor(String tipoAtor) {
        TipoAtor = tipoAtor;
    }

    public String getTipoidentificador() {
        return Tipoidentificador;
    }

    public void setTipoidentificador(String tipoidentificador) {
        Tipoidentificador = tipoidentificador;
    }

    public String getAtor() {
        return Ator;
    }

    public void setAtor(String ator) {
        Ator = ator;
    }
}
