/*
 * Stores a condominium unit as a SugarRecord made of block, type and unit strings, and offers a
 * spaced text form and a compact text form built from them.
 */
package com.ixmedor.condoprosupervisao.Unidade;

import com.orm.SugarRecord;

import java.io.Serializable;

public class Unidade extends SugarRecord implements Serializable {

    public static String TAG = "UNIDADE";
    private String Bloco;
    private String Tipo;
    private String Unidade;

    public Unidade(String bloco, String tipo, String unidade) {
        Bloco = bloco;
        Tipo = tipo;
        Unidade = unidade;
    }

    public Unidade() {
    }

    public String getBloco() {
        return Bloco;
    }

    public void setBloco(String bloco) {
        Bloco = bloco;
    }

    public String getTipo() {
        return Tipo;
    }

    public void setTipo(String tipo) {
        Tipo = tipo;
    }

    public String getUnidade() {
        return Unidade;
    }

    public void setUnidade(String unidade) {
        Unidade = unidade;
    }

    @Override
    public String toString() {
        // The spaced form, for example "A / Apto / 101", is the text the autocomplete filter
        // searches; a null field prints as "null".
        return String.format("%s / %s / %s", getBloco(), getTipo(), getUnidade());
    }

    public String getunidadeFormatada() {
        // Gives the same parts without spaces, for example "A/Apto/101".
        return String.format("%s/%s/%s", getBloco(), getTipo(), getUnidade());
    }

}
