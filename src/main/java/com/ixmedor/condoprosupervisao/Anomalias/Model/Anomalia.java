/*
 * Holds one anomaly record as Gson reads it from JSON, with each annotated field bound to the
 * server key named in its @SerializedName. Start, resolution and cancellation each arrive as
 * separate date and time strings, and the cost is kept as text, so callers do any parsing or
 * formatting. The accessors only read and write the public fields.
 */
package com.ixmedor.condoprosupervisao.Anomalias.Model;

import com.google.gson.annotations.SerializedName;

public class Anomalia
{
    /**
     * The int ids default to 0 when their key is missing from the JSON.
     */
    @SerializedName("Controle")
    public int id;

    @SerializedName("ControlePatrimonio")
    public int idPatrimonio;

    public String anomalia;

    @SerializedName("NomePatrimonio")
    public String patrimonio;

    @SerializedName("DataInicio")
    public String dataInicio;

    @SerializedName("HoraInicio")
    public String horaInicio;

    @SerializedName("DataResolvida")
    public String dataResolucao;

    @SerializedName("HoraResolvida")
    public String horaResolucao;

    @SerializedName("Status")
    public String status;

    /**
     * Kept as a string, so its number format is whatever the server or the caller supplies.
     */
    @SerializedName("Custo")
    public String custo;

    @SerializedName("Descricao")
    public String descricao;

    @SerializedName("UrlImagemPatrimonio")
    public String imagem;

    /**
     * The cancellation date and time are kept apart from the resolution pair, and both pairs stay
     * null when the JSON leaves them out.
     */
    @SerializedName("DataCancelado")
    public String dataCancelada;

    @SerializedName("HoraCancelado")
    public String horaCancelado;

    @SerializedName("IdAnomaliaPadrao")
    public int idAnomaliaPadrao;

    @SerializedName("Observacao")
    public String observacao;

    public String getPatrimonio() {
        return patrimonio;
    }

    public void setPatrimonio(String patrimonio) {
        this.patrimonio = patrimonio;
    }

    public String getAnomalia() {
        return anomalia;
    }

    public void setAnomalia(String anomalia) {
        this.anomalia = anomalia;
    }

    public String getDataInicio() {
        return dataInicio;
    }

    public void setDataInicio(String dataInicio) {
        this.dataInicio = dataInicio;
    }

    public String getDataResolucao() {
        return dataResolucao;
    }

    public void setDataResolucao(String dataResolucao) {
        this.dataResolucao = dataResolucao;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCusto() {
        return custo;
    }

    public void setCusto(String custo) {
        this.custo = custo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getImagem() {
        return imagem;
    }

    public void setImagem(String imagem) {
        this.imagem = imagem;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdPatrimonio() {
        return idPatrimonio;
    }

    public void setIdPatrimonio(int idPatrimonio) {
        this.idPatrimonio = idPatrimonio;
    }

    /**
     * Returns the anomaly text, so anything that shows this object through toString, such as an
     * ArrayAdapter, displays that text. It is null when unset.
     */
    @Override
    public String toString() {
        return getAnomalia();
    }

    public String getHoraResolucao() {
        return horaResolucao;
    }

    public void setHoraResolucao(String horaResolucao) {
        this.horaResolucao = horaResolucao;
    }

    public String getHoraInicio() {
        return horaInicio;
    }

    public void setHoraInicio(String horaInicio) {
        this.horaInicio = horaInicio;
    }

    public String getDataCancelada() {
        return dataCancelada;
    }

    public void setDataCancelada(String dataCancelada) {
        this.dataCancelada = dataCancelada;
    }

    public String getHoraCancelado() {
        return horaCancelado;
    }

    public void setHoraCancelado(String horaCancelado) {
        this.horaCancelado = horaCancelado;
    }

    public int getIdAnomaliaPadrao() {
        return idAnomaliaPadrao;
    }

    public void setIdAnomaliaPadrao(int idAnomaliaPadrao) {
        this.idAnomaliaPadrao = idAnomaliaPadrao;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }
}
