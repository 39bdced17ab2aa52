/*
 * Gson target for a reply whose "Resultado" array holds Anomalia items. The list starts empty, so
 * a reply without that key leaves no null.
 */
package com.ixmedor.condoprosupervisao.Anomalias.Model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ListaAnomalias {
    @SerializedName("Resultado")
    public List<Anomalia> resultados;

    public ListaAnomalias() { resultados = new ArrayList<>(); }
}
