/*
 * Outer Gson wrapper that reads "Retorno" as a BaixaResult object, whose nested "Baixa" boolean
 * holds the outcome.
 */
package com.ixmedor.condoprosupervisao.Correspondencias.Model.ModelsRest;

import com.google.gson.annotations.SerializedName;

public class RetornoBaixa {

    @SerializedName("Retorno")
    BaixaResult retorno;

    public BaixaResult getRetorno() {
        return retorno;
    }

    public void setRetorno(BaixaResult retorno) {
        this.retorno = retorno;
    }
}
