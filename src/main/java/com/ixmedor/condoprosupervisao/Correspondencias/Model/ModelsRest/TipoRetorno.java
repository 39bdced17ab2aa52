/*
 * Gson target for a reply whose "Retorno" array lists mail types. getRetorno gives null when that
 * key is missing.
 */
package com.ixmedor.condoprosupervisao.Correspondencias.Model.ModelsRest;

import com.ixmedor.condoprosupervisao.Correspondencias.Model.Tipo;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TipoRetorno {

    @SerializedName("Retorno")
    private List<Tipo> retorno;

    public List<Tipo> getRetorno() {
        return retorno;
    }
}
