/*
 * Gson wrapper in which "Retorno" is a bare boolean rather than an object. It is false when
 * absent.
 */
package com.ixmedor.condoprosupervisao.Correspondencias.Model.ModelsRest;

import com.google.gson.annotations.SerializedName;

public class RetornoModificaAtividades {

    @SerializedName("Retorno")
    boolean retorno;

    public boolean isRetorno() {
        return retorno;
    }

    public void setRetorno(boolean retorno) {
        this.retorno = retorno;
    }
}
