/*
 * Gson wrapper that unpacks the "Retorno" array of a response into Morador objects. It stays null
 * if the key is absent.
 */
package com.ixmedor.condoprosupervisao.Correspondencias.Model.ModelsRest;

import com.ixmedor.condoprosupervisao.Correspondencias.Model.Morador;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MoradorRetornoList {

    @SerializedName("Retorno")
    List<Morador> retorno;

    public List<Morador> getRetorno() {
        return retorno;
    }

    public void setRetorno(List<Morador> retorno) {
        this.retorno = retorno;
    }
}
