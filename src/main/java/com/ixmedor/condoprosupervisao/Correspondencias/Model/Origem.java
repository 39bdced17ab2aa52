package com.ixmedor.condoprosupervisao.Correspondencias.Model;

import com.google.gson.annotations.SerializedName;

/**
 * Where a piece of mail came from: the value stored on the mail and its description.
 */
public class Origem {

    @SerializedName("Valor")
    String valor;
    @SerializedName("Descricao")
    String descricao;

    public String getValor() {
        return valor;
    }

    public String getDescricao() {
        return descricao;
    }
}
