/*
 * Gson wrapper that reads the "Retorno" array into a list of Origem. The list is null when that
 * key is missing.
 */
package com.ixmedor.condoprosupervisao.Correspondencias.Model.ModelsRest;

import com.ixmedor.condoprosupervisao.Correspondencias.Model.Origem;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrigemRetorno {

    @SerializedName("Retorno")
    private List<Origem> retorno;


    public List<Origem> getRetorno() {
        return retorno;
    }

    public void setRetorno(List<Origem> retorno) {
        this.retorno = retorno;
    }
}
