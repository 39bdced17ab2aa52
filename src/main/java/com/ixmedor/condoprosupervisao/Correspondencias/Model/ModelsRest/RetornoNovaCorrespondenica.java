/*
 * Gson wrapper whose "Retorno" key holds the NovaCorrespondencia result object, which carries the
 * flag, control number and barcode.
 */
package com.ixmedor.condoprosupervisao.Correspondencias.Model.ModelsRest;

import com.google.gson.annotations.SerializedName;

public class RetornoNovaCorrespondenica {

    @SerializedName("Retorno")
    private NovaCorrespondencia retorno;

    public NovaCorrespondencia getRetorno() {
        return retorno;
    }

    public void setRetorno(NovaCorrespondencia retorno) {
        this.retorno = retorno;
    }
}
