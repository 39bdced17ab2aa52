package com.ixmedor.condoprosupervisao.Anomalias.Model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the cancel and resolve routes: the result and, when it is false, the server's messages.
 */
public class AnomaliaRetorno {
    @SerializedName("Resultado")
    private boolean resultado;

    @SerializedName("MensagensErro")
    private List<String> mensagensErro = new ArrayList<>();

    public boolean isResultado() {
        return resultado;
    }

    public List<String> getMensagemErro() {
        return mensagensErro;
    }
}
