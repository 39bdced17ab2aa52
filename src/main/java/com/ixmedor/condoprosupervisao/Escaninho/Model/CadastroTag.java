/*
 * Gson model for the top-level reply, holding the "patrimonio" array as a list of Patrimonio that
 * SincronizarHelper reads through getPatrimonio. The list is null when the empty constructor is
 * used and the JSON lacks that key.
 */
package com.ixmedor.condoprosupervisao.Escaninho.Model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CadastroTag {
    @SerializedName("patrimonio")
    private ArrayList<Patrimonio> Patrimonio;

    public CadastroTag(ArrayList<com.ixmedor.condoprosupervisao.Escaninho.Model.Patrimonio> patrimonio) {
        Patrimonio = patrimonio;
    }

    public  CadastroTag(){}
    public ArrayList<com.ixmedor.condoprosupervisao.Escaninho.Model.Patrimonio> getPatrimonio() {
        return Patrimonio;
    }

    public void setPatrimonio(ArrayList<com.ixmedor.condoprosupervisao.Escaninho.Model.Patrimonio> patrimonio) {
        Patrimonio = patrimonio;
    }
}
