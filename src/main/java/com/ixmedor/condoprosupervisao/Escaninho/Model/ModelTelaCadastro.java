/*
 * Plain row object for the registration screen, holding a unit, its ip and channel, and four
 * control strings. SincronizarHelper fills it with the identifier serial as unidade, the
 * Patrimonio serial as ip, the Filho serial as canal, an empty ControleInterno, and the controle
 * values of the Patrimonio, Filho and identifier. It carries no Gson annotations, and every field
 * can be changed through a setter.
 */
package com.ixmedor.condoprosupervisao.Escaninho.Model;

public class ModelTelaCadastro {
    private String unidade;
    private String ip;
    private String canal;
    private String ControleInterno;
    private String ControlePai;
    private String ControleFilho;
    private String ControleIdentificador;

    /**
     * The argument order is unidade, ip, canal, then the internal, parent, child and identifier
     * controls. All seven are Strings, so swapping two of them still compiles.
     */
    public ModelTelaCadastro(String unidade, String ip, String canal, String controleInterno, String controlePai, String controleFilho,String controleIdentificador) {
        this.unidade = unidade;
        this.ip = ip;
        this.canal = canal;
        ControleInterno = controleInterno;
        ControlePai = controlePai;
        ControleFilho = controleFilho;
        ControleIdentificador = controleIdentificador;
    }

    /**
     * Sets only ControleInterno; every other field stays null.
     */
    public ModelTelaCadastro(String controleInterno) {
        ControleInterno = controleInterno;
    }

    public String getUnidade() {
        return unidade;
    }

    public void setUnidade(String unidade) {
        this.unidade = unidade;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getCanal() {
        return canal;
    }

    public void setCanal(String canal) {
        this.canal = canal;
    }

    public String getControleInterno() {
        return ControleInterno;
    }

    public void setControleInterno(String controleInterno) {
        ControleInterno = controleInterno;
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

    public String getControleIdentificador() {
        return ControleIdentificador;
    }

    public void setControleIdentificador(String controleIdentificador) {
        ControleIdentificador = controleIdentificador;
    }
}
