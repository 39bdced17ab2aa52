/*
 * Sugar ORM record holding three text values: a description, a controle and a reading value, each
 * settable through the constructor or the accessors.
 */
package com.ixmedor.condoprosupervisao.Consumo.Model;

import com.orm.SugarRecord;

public class ListaNovaLeituraModel extends SugarRecord {

    private String descricao;
    private String controle;
    private String valorLeitura;

    public ListaNovaLeituraModel(String patrimonio, String controle, String valorLeitura) {
        this.descricao = patrimonio;
        this.controle = controle;
        this.valorLeitura = valorLeitura;
    }

    public ListaNovaLeituraModel() {
    }

    /**
     * The patrimonio accessors read and write the descricao field; there is no separate patrimonio
     * field.
     */
    public String getPatrimonio() {
        return descricao;
    }

    public void setPatrimonio(String patrimonio) {
        this.descricao = patrimonio;
    }

    public String getControle() {
        return controle;
    }

    public void setControle(String controle) {
        this.controle = controle;
    }

    public String getValorLeitura() {
        return valorLeitura;
    }

    public void setValorLeitura(String valorLeitura) {
        this.valorLeitura = valorLeitura;
    }
}
