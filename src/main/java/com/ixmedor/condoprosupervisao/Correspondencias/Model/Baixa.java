package com.ixmedor.condoprosupervisao.Correspondencias.Model;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

public class Baixa extends SugarRecord {

    @SerializedName("Controle")
    String controle;
    @SerializedName("Observacao")
    String observacao;
    @SerializedName("Entregador")
    String entregador;
    @SerializedName("Receptor")
    String receptor;

    String imageAssinatura;
    String imageDocumento;

    /**
     * Leaves both image fields null, so they must be set separately.
     */
    public Baixa(String controle, String observacao, String entregador, String receptor) {
        this.controle = controle;
        this.observacao = observacao;
        this.entregador = entregador;
        this.receptor = receptor;
    }

    /**
     * Sugar ORM needs a no-argument constructor to rebuild objects from stored rows.
     */
    public Baixa() {
    }

    public String getControle() {
        return controle;
    }

    public void setControle(String controle) {
        this.controle = controle;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public String getEntregador() {
        return entregador;
    }

    public void setEntregador(String entregador) {
        this.entregador = entregador;
    }

    public String getReceptor() {
        return receptor;
    }

    public void setReceptor(String receptor) {
        this.receptor = receptor;
    }

    public String getImageAssinatura() {
        return imageAssinatura;
    }

    public void setImageAssinatura(String imageAssinatura) {
        this.imageAssinatura = imageAssinatura;
    }

    public String getImageDocumento() {
        return imageDocumento;
    }

    public void setImageDocumento(String imageDocumento) {
        this.imageDocumento = imageDocumento;
    }
}
