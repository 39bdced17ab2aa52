/*
 * Stores one tag-registration record as a Sugar ORM row, holding nine text values and a sync flag
 * with plain getters and setters. No field carries a Gson annotation, so the class is not tied to
 * any JSON key names. Callers fill it through the full constructor or through the setters, and it
 * is persisted through methods inherited from SugarRecord.
 */
package com.ixmedor.condoprosupervisao.Database;

import com.orm.SugarRecord;

public class CadastroTagData extends SugarRecord {

    private String Identificador;
    private String Patrimonio;
    /**
     * A new object starts with this false, so a record counts as unsynchronised until
     * setSincronizado(true) is called.
     */
    private boolean Sincronizado;
    private String NomePlaca;
    private String ControlePai;
    private String ControleFilho;
    private String Unidade;
    private String Canal;
    private String Ip;
    private String TagGravada;

    /**
     * Sugar ORM needs this constructor to rebuild objects from stored rows. All fields start as
     * null or false.
     */
    public CadastroTagData() {
    }

    /**
     * The arguments are positional, and all except the third boolean are Strings, so swapping two
     * of them still compiles without error. Their order matches the field declarations; for
     * example, the eighth argument becomes Canal and the ninth becomes Ip.
     */
    public CadastroTagData(String identificador, String patrimonio, boolean sincronizado, String nomePlaca, String controlePai, String controleFilho, String unidade, String canal, String ip, String tagGravada) {
        Identificador = identificador;
        Patrimonio = patrimonio;
        Sincronizado = sincronizado;
        NomePlaca = nomePlaca;
        ControlePai = controlePai;
        ControleFilho = controleFilho;
        Unidade = unidade;
        Canal = canal;
        Ip = ip;
        TagGravada = tagGravada;
    }


    public String getIdentificador() {
        return Identificador;
    }

    public void setIdentificador(String identificador) {
        Identificador = identificador;
    }

    public String getPatrimonio() {
        return Patrimonio;
    }

    public void setPatrimonio(String patrimonio) {
        Patrimonio = patrimonio;
    }

    public boolean isSincronizado() {
        return Sincronizado;
    }

    public void setSincronizado(boolean sincronizado) {
        Sincronizado = sincronizado;
    }

    public String getNomePlaca() {
        return NomePlaca;
    }

    public void setNomePlaca(String nomePlaca) {
        NomePlaca = nomePlaca;
    }

    public String getControlePai() {
        return ControlePai;
    }

    public void setControlePai(String controlePai) {
        ControlePai = controlePai;
    }

    public String getControleFilho() {
        return ControleFilho;
    }

    public void setControleFilho(String controleFilho) {
        ControleFilho = controleFilho;
    }

    public String getUnidade() {
        return Unidade;
    }

    public void setUnidade(String unidade) {
        Unidade = unidade;
    }

    public String getCanal() {
        return Canal;
    }

    public String getIp() {
        return Ip;
    }

    public void setIp(String ip) {
        Ip = ip;
    }

    public void setCanal(String canal) {
        Canal = canal;
    }

    public String getTagGravada() {
        return TagGravada;
    }

    public void setTagGravada(String tagGravada) {
        TagGravada = tagGravada;
    }
}
