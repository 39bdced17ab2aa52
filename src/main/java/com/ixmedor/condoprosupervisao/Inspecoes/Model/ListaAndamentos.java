/*
 * Gson wrapper whose Resultado array becomes a list of Andamentos.
 */
package com.ixmedor.condoprosupervisao.Inspecoes.Model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListaAndamentos {

    @SerializedName("Resultado")
    public List<Andamentos> resultados;
}
