/*
 * Gson wrapper that unpacks the "Retorno" array of a response into a list of Atividades. The list
 * is null when the key is missing.
 */
package com.ixmedor.condoprosupervisao.Correspondencias.Model.ModelsRest;

import com.ixmedor.condoprosupervisao.Correspondencias.Model.Atividades;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AtividadesLista {

    @SerializedName("Retorno")
    private List<Atividades> retorno;


    public List<Atividades> getRetorno() {
        return retorno;
    }

    public void setRetorno(List<Atividades> retorno) {
        this.retorno = retorno;
    }
}
