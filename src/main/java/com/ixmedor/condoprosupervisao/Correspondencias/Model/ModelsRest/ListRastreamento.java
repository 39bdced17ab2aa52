/*
 * Gson wrapper that reads the JSON array "Lista" into Rastreamento items, unlike its sibling
 * wrappers, which use "Retorno".
 */
package com.ixmedor.condoprosupervisao.Correspondencias.Model.ModelsRest;

import com.ixmedor.condoprosupervisao.Correspondencias.Model.Rastreamento;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ListRastreamento {

    /**
     * Starts as an empty list, so a response without "Lista" yields an empty list rather than
     * null.
     */
    @SerializedName("Lista")
    private List<Rastreamento> lista = new ArrayList<>();

    public List<Rastreamento> getLista() {
        return lista;
    }

    public void setLista(List<Rastreamento> lista) {
        this.lista = lista;
    }
}
