/*
 * Gson model for one "patrimonio" entry: a controle, a descricao, a referencia kept in Familia, a
 * pai string, a Configuracoes and a list of Filho. SincronizarHelper reads its configuration
 * serial as the ip of every unit below it and walks filho for channels and identifiers.
 * ControleInterno has no SerializedName and is set through the constructors or its setter.
 * Configuracoes stays null after the empty constructor unless the JSON supplies it.
 */
package com.ixmedor.condoprosupervisao.Escaninho.Model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Patrimonio {
    @SerializedName("controle")
    private String Controle;
    @SerializedName("descricao")
    private String Descricao;
    @SerializedName("referencia")
    private String Familia;
    @SerializedName("pai")
    private String Pai;
    @SerializedName("configuracoes")
    private Configuracoes Configuracoes;
    /**
     * Starts empty so that the four-argument constructor can add to it, and so that a JSON reply
     * without "filho" yields an empty list rather than null.
     */
    @SerializedName("filho")
    private ArrayList<com.ixmedor.condoprosupervisao.Escaninho.Model.Filho> Filho = new ArrayList<>();

    private String ControleInterno;

    public  Patrimonio(){}

    public  Patrimonio(String unidade, String ip, String canal,String controleInterno){
        com.ixmedor.condoprosupervisao.Escaninho.Model.Filho filho = new com.ixmedor.condoprosupervisao.Escaninho.Model.Filho(unidade,canal);
        Filho.add(filho);
        Configuracoes = new Configuracoes(ip);
        ControleInterno = controleInterno;
    }
    public Patrimonio(String controleInterno, String controle, String descricao, String familia, String pai, Configuracoes configuracoes, ArrayList<com.ixmedor.condoprosupervisao.Escaninho.Model.Filho> filho) {
        ControleInterno = controleInterno;
        Controle = controle;
        Descricao = descricao;
        Familia = familia;
        Pai = pai;
        Configuracoes = configuracoes;
        Filho = filho;
    }

    public String getControle() {
        return Controle;
    }

    public void setControle(String controle) {
        Controle = controle;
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

    public void setFamilia(String familia) {
        Familia = familia;
    }

    public String getPai() {
        return Pai;
    }

    public void setPai(String pai) {
        Pai = pai;
    }

    public Configuracoes getConfiguracoes() {
        return Configuracoes;
    }

    public void setConfiguracoes(Configuracoes configuracoes) {
        Configuracoes = configuracoes;
    }

    public ArrayList<com.ixmedor.condoprosupervisao.Escaninho.Model.Filho> getFilho() {
        return Filho;
    }

    public void setFilho(ArrayList<com.ixmedor.condoprosupervisao.Escaninho.Model.Filho> filho) {
        Filho = filho;
    }

    public String getControleInterno() {
        return ControleInterno;
    }

    public void setControleInterno(String controleInterno) {
        ControleInterno = controleInterno;
    }
}
