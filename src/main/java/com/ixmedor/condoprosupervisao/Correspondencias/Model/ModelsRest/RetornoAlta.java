/*
 * Gson wrapper whose "Retorno" key holds an object that is mapped to Alta, which carries its own
 * boolean flag.
 */
package com.ixmedor.condoprosupervisao.Correspondencias.Model.ModelsRest;

import com.ixmedor.condoprosupervisao.Correspondencias.Model.Alta;
import com.google.gson.annotations.SerializedName;

public class RetornoAlta {

    @SerializedName("Retorno")
    Alta retorno;

    public Alta getRetorno() {
        return retorno;
    }

    public void setRetorno(Alta retorno) {
        this.retorno = retorno;
    }
}
