/*
 * Gson target for a reply whose "Resultado" key holds a list of AnomaliasPadrao entries.
 */
package com.ixmedor.condoprosupervisao.Anomalias.Model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListaAnomaliasPadrao {
    @SerializedName("Resultado")
    public List<AnomaliasPadrao> resultado;
}
