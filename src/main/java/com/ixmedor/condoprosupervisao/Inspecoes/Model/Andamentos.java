/*
 * Gson fills the fields from the JSON keys named in @SerializedName. A Java field can be renamed
 * freely, but changing a key breaks the mapping. The occurrence number can be set but has no
 * getter.
 */
package com.ixmedor.condoprosupervisao.Inspecoes.Model;

import com.google.gson.annotations.SerializedName;

/**
 * One progress entry of an occurrence.
 */
public class Andamentos {

    /**
     * The JSON key ControleOC holds the occurrence's number.
     */
    @SerializedName("ControleOC")
    private int oc;

    @SerializedName("NomeOperador")
    private String responsavel;

    @SerializedName("Providencia")
    private String descricao;

    @SerializedName("Data")
    private String data;

    public void setOc(int oc) {
        this.oc = oc;
    }

    public String getResponsavel() {
        return responsavel;
    }

    public void setResponsavel(String responsavel) {
        this.responsavel = responsavel;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
