/*
 * Gson wrapper that reads the "Retorno" array into a list of Imagem objects. It is null when the
 * response lacks the key.
 */
package com.ixmedor.condoprosupervisao.Correspondencias.Model.ModelsRest;

import com.ixmedor.condoprosupervisao.Correspondencias.Model.Imagem;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RetornoImagem {

    @SerializedName("Retorno")
    List<Imagem> retorno;

    public List<Imagem> getRetorno() {
        return retorno;
    }

    public void setRetorno(List<Imagem> retorno) {
        this.retorno = retorno;
    }
}
