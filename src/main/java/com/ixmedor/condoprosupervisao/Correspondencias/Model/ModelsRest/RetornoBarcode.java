/*
 * Gson wrapper that keeps the "Retorno" value as a plain String, with no further parsing; it is
 * null if absent.
 */
package com.ixmedor.condoprosupervisao.Correspondencias.Model.ModelsRest;

import com.google.gson.annotations.SerializedName;

public class RetornoBarcode {

    @SerializedName("Retorno")
    String retorno;

    public String getRetorno() {
        return retorno;
    }

    public void setRetorno(String retorno) {
        this.retorno = retorno;
    }
}
