/*
 * Holds the reply's "Retorno" list; the constructor starts it empty, so a new instance never has a
 * null list.
 */
package com.ixmedor.condoprosupervisao.Consumo.Model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ListRetornoChart {

    public ListRetornoChart(){
        retorno = new ArrayList<>();
    }

    @SerializedName("Retorno")
    public List<RetornoChart> retorno;

}
