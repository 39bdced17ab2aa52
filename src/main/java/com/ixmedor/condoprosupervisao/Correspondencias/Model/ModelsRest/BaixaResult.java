/*
 * Holds the boolean under the JSON key "Baixa", nested inside RetornoBaixa; it is false when
 * absent.
 */
package com.ixmedor.condoprosupervisao.Correspondencias.Model.ModelsRest;

import com.google.gson.annotations.SerializedName;

public class BaixaResult {

    @SerializedName("Baixa")
    boolean baixa;

    public boolean isBaixa() {
        return baixa;
    }

    public void setBaixa(boolean baixa) {
        this.baixa = baixa;
    }
}
