/*
 * Holds one inspection record filled by Gson from the JSON keys named in the annotations. Every
 * field is a private String or int with a matching getter and setter, and the date-named keys stay
 * raw strings with no parsing here.
 */
package com.ixmedor.condoprosupervisao.Inspecoes.Model;

import com.google.gson.annotations.SerializedName;

public class Inspecao  {

    @SerializedName("DataRealizada")
    private String dataRealizacao;

    /**
     * ControleOC arrives as an int, and a missing key leaves it at 0.
     */
    @SerializedName("ControleOC")
    private int ocorrencia;

    @SerializedName("DescricaoAtividade")
    private String ocorrenciaDescricao;

    /**
     * Maps the DataPrevisao key, although its accessors are the generically named getData and
     * setData.
     */
    @SerializedName("DataPrevisao")
    private String data;

    @SerializedName("DescricaoPatrimonio")
    private String patrimonio;

    public Inspecao() {
    }

    public String getData() {
        return this.data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getOcorrencia() {
        return ocorrencia;
    }

    public void setOcorrencia(int ocorrencia) {
        this.ocorrencia = ocorrencia;
    }

    public String getPatrimonio() {
        return patrimonio;
    }

    public void setPatrimonio(String patrimonio) {
        this.patrimonio = patrimonio;
    }

    public String getOcorrenciaDescricao() {
        return ocorrenciaDescricao;
    }

    public void setOcorrenciaDescricao(String ocorrenciaDescricao) {
        this.ocorrenciaDescricao = ocorrenciaDescricao;
    }

    public String getDataRealizacao() {
        return dataRealizacao;
    }

    public void setDataRealizacao(String dataRealizacao) {
        this.dataRealizacao = dataRealizacao;
    }
}
