package com.ixmedor.condoprosupervisao.Escaninho.Model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Body of PatrimonioLote/Inativa: the controles of the filhos (escaninho channels) to inactivate.
 */
public class ControlesFilho {
    @SerializedName("controles")
    private ArrayList<String> Controles;

    public ControlesFilho(ArrayList<String> controles) {
        Controles = controles;
    }
}
