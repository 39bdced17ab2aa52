/*
 * Gson target for a reply whose "Resultado" array holds PatrimonioModel items. The list starts
 * empty, so a reply without that key leaves no null.
 */
package com.ixmedor.condoprosupervisao.Anomalias.Model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ListaPatrimonio {
    @SerializedName("Resultado")
    public List<PatrimonioModel> resultados;

    public ListaPatrimonio() { resultados = new ArrayList<>(); }
}
