/*
 * Wraps the server reply for a single anomaly. Gson fills Resultado with the record and
 * MensagensErro with any error messages, and the getter returns the messages as a raw ArrayList.
 */
package com.ixmedor.condoprosupervisao.Anomalias.Model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AnomaliaObterRetorno {


    public Anomalia getResultado() {
        return resultado;
    }

    public void setResultado(Anomalia resultado) {
        this.resultado = resultado;
    }

    @SerializedName("Resultado")
    private Anomalia resultado;

    @SerializedName("MensagensErro")
    private ArrayList<String> mensagensErro;

    public ArrayList getMensagensErro() {
        return mensagensErro;
    }

    public void setMensagensErro(ArrayList<String> mensagensErro) {
        this.mensagensErro = mensagensErro;
    }
}
