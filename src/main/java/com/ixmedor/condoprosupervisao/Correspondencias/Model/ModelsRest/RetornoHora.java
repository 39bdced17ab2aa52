/*
 * Gson wrapper that keeps the "Retorno" value as an unparsed String; callers must convert it
 * themselves.
 */
package com.ixmedor.condoprosupervisao.Correspondencias.Model.ModelsRest;

import com.google.gson.annotations.SerializedName;

public class RetornoHora {

    @SerializedName("Retorno")
    String retorno;

    public String getRetorno() {
        return retorno;
    }

    public void setRetorno(String retorno) {
        this.retorno = retorno;
    }
}
