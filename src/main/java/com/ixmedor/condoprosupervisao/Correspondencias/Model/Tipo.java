package com.ixmedor.condoprosupervisao.Correspondencias.Model;

import com.google.gson.annotations.SerializedName;

/**
 * A type of mail. tipoOutro holds the text typed for an "other" type; it never comes from the
 * server.
 */
public class Tipo {

    @SerializedName("Valor")
    String valor;
    @SerializedName("Descricao")
    String descricao;
    transient String tipoOutro;

    public String getValor() {
        return valor;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getTipoOutro() {
        return tipoOutro;
    }

    public void setTipoOutro(String tipoOutro) {
        this.tipoOutro = tipoOutro;
    }
}
