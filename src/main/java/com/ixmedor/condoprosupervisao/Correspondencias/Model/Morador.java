package com.ixmedor.condoprosupervisao.Correspondencias.Model;

import com.google.gson.annotations.SerializedName;

/**
 * A resident of a unit; the suggestion lists show its name.
 */
public class Morador {

    @SerializedName("Nome")
    String nome;

    @Override
    public String toString() {
        return nome;
    }
}
