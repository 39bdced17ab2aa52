/*
 * Gson wrapper for a Resultado array of Inspecao records; a missing key leaves the list empty, not
 * null.
 */
package com.ixmedor.condoprosupervisao.Inspecoes.Model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ListaInspecao {
    @SerializedName("Resultado")
    public List<Inspecao> resultado;

    public ListaInspecao(){ resultado = new ArrayList<>(); }
}
