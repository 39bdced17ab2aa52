/*
 * Gson wrapper reading a boolean Resultado flag, which is false when the key is absent.
 */
package com.ixmedor.condoprosupervisao.Inspecoes.Model;

import com.google.gson.annotations.SerializedName;

public class RetornoAtividade {

    @SerializedName("Resultado")
    public boolean resultado;
}
