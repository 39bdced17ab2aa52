/*
 * Gson wrapper whose "Retorno" key holds a single Correspondencia object rather than a list. It is
 * null when the key is absent.
 */
package com.ixmedor.condoprosupervisao.Correspondencias.Model.ModelsRest;

import com.ixmedor.condoprosupervisao.Correspondencias.Model.Correspondencia;
import com.google.gson.annotations.SerializedName;

public class CorrespondenciaRetorno {

    @SerializedName("Retorno")
    private Correspondencia retorno;

    public Correspondencia getRetorno() {
        return retorno;
    }

    public void setRetorno(Correspondencia retorno) {
        this.retorno = retorno;
    }

}
