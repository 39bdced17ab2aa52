/*
 * Gson wrapper that reads the "Retorno" array into a list of Correspondencia. Callers should
 * expect null when the response has no such key.
 */
package com.ixmedor.condoprosupervisao.Correspondencias.Model.ModelsRest;

import com.ixmedor.condoprosupervisao.Correspondencias.Model.Correspondencia;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CorrespondenciaRetornoList {

    @SerializedName("Retorno")
    private List<Correspondencia> retorno;

    public List<Correspondencia> getRetorno() {
        return retorno;
    }

    public void setRetorno(List<Correspondencia> retorno) {
        this.retorno = retorno;
    }
}
