/*
 * Gson model for one "filho" entry of a Patrimonio: a description, a controle, a referencia kept
 * in Familia, a Configuracoes and a list of Identificadores. SincronizarHelper takes its
 * configuration serial as a channel and walks its identifiers. Configuracoes and the identifier
 * list start as empty objects. A key missing from the JSON therefore keeps these defaults, because
 * Gson builds the object through the no-argument constructor, while an explicit JSON null or the
 * full constructor can replace them with null.
 */
package com.ixmedor.condoprosupervisao.Escaninho.Model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Filho {
    @SerializedName("descricao")
    private String Descricao;
    @SerializedName("controle")
    private String Controle;
    /**
     * The JSON key "referencia" maps to the field named Familia.
     */
    @SerializedName("referencia")
    private String Familia;
    @SerializedName("configuracoes")
    private Configuracoes Configuracoes = new Configuracoes();
    @SerializedName("identificadores")
    private ArrayList<Identificadores> Identificadores = new ArrayList<>();

    public  Filho(){}

    /**
     * Builds a child holding one identifier whose serial is unidade and a configuration whose
     * serial is ip. Patrimonio passes its canal as this ip argument.
     */
    public  Filho(String unidade, String ip){
        Identificadores identificadores =  new Identificadores(unidade);
        Identificadores.add(identificadores);
        // This works only because Configuracoes is initialized at its declaration; without that it
        // would be null here.
        Configuracoes.setSerial(ip);
    }

    public Filho(String descricao, String controle, String familia, Configuracoes configuracoes, ArrayList<com.ixmedor.condoprosupervisao.Escaninho.Model.Identificadores> identificadores) {
        Descricao = descricao;
        Controle = controle;
        Familia = familia;
        Configuracoes = configuracoes;
        Identificadores = identificadores;
    }

    public String getDescricao() {
        return Descricao;
    }

    public void setDescricao(String descricao) {
        Descricao = descricao;
    }

    public String getFamilia() {
        return Familia;
    }

    public String getControle() {
        return Controle;
    }

    public void setControle(String controle) {
        Controle = controle;
    }

    public void setFamilia(String familia) {
        Familia = familia;
    }

    public Configuracoes getConfiguracoes() {
        return Configuracoes;
    }

    public void setConfiguracoes(Configuracoes configuracoes) {
        Configuracoes = configuracoes;
    }

    public ArrayList<com.ixmedor.condoprosupervisao.Escaninho.Model.Identificadores> getIdentificadores() {
        return Identificadores;
    }

    public void setIdentificadores(ArrayList<com.ixmedor.condoprosupervisao.Escaninho.Model.Identificadores> identificadores) {
        Identificadores = identificadores;
    }
}
