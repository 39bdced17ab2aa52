/*
 * Stores one notice, with its control number, text, sender and date string, as a Sugar ORM record
 * that can be saved to and loaded from the local database. Being Serializable lets it be placed in
 * Intents or Bundles.
 */
package com.ixmedor.condoprosupervisao.Aviso;

import com.orm.SugarRecord;

import java.io.Serializable;

public class Aviso extends SugarRecord implements Serializable {
    private int NumControle;
    private String Conteudo;
    private String Operador;
    private String Data;

    public static final String TAG = "AVISO";

    public Aviso(int numControle, String conteudo, String operador, String data) {
        super();
        NumControle = numControle;
        Conteudo = conteudo;
        Operador = operador;
        Data = data;
    }

    /**
     * Sugar ORM uses this no-argument constructor to build instances when it reads rows back.
     */
    public Aviso()
    {

    }

    public int getNumControle() {
        return NumControle;
    }

    public void setNumControle(int numControle) {
        NumControle = numControle;
    }

    public String getConteudo()
    {
        return Conteudo;
    }

    public void setConteudo(String conteudo) {
        Conteudo = conteudo;
    }

    public String getOperador() {
        return Operador;
    }

    public void setOperador(String operador) {
        Operador = operador;
    }

    public String getData() {
        return Data;
    }

    public void setData(String data) {
        Data = data;
    }
}
