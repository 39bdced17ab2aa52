package com.ixmedor.condoprosupervisao.Ferramentas;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson maps the reply of Recursos/Exibicao: {"Retorno":[Exibicao]}.
 */
public class RetornoExibicao {
    @SerializedName("Retorno")
    List<Exibicao> retorno;

    public List<Exibicao> getRetorno() {
        return retorno;
    }
}
