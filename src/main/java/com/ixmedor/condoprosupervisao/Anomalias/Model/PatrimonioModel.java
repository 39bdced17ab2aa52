/*
 * Describes one asset as Gson reads it. Name, location, family, image URL and control number come
 * from the JSON keys named in the annotations, while descricao has no annotation. The getters and
 * setters only copy values.
 */
package com.ixmedor.condoprosupervisao.Anomalias.Model;

import com.google.gson.annotations.SerializedName;

public class PatrimonioModel {

    @SerializedName("Nome")
    private String patrimonio;

    @SerializedName("Localizacao")
    private String localizacao;

    @SerializedName("Familia")
    private String patrimonioPai;

    @SerializedName("UrlImagemPatrimonio")
    private String imagem;

    /**
     * This is an int, so a missing key leaves it at 0.
     */
    @SerializedName("Controle")
    private int Controle;

    /**
     * Bound by field name, so it is filled only from a JSON key "descricao" or through
     * setDescricao.
     */
    private String descricao;

    public String getPatrimonio() {
        return patrimonio;
    }

    public void setPatrimonio(String patrimonio) {
        this.patrimonio = patrimonio;
    }

    public String getLocalizacao() {
        return localizacao;
    }

    public void setLocalizacao(String localizacao) {
        this.localizacao = localizacao;
    }

    public String getPatrimonioPai() {
        return patrimonioPai;
    }

    public void setPatrimonioPai(String patrimonioPai) {
        this.patrimonioPai = patrimonioPai;
    }

    public String getImagem() {
        return imagem;
    }

    public void setImagem(String imagem) {
        this.imagem = imagem;
    }

    public int getControle() {
        return Controle;
    }

    public void setControle(int controle) {
        Controle = controle;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }
}
