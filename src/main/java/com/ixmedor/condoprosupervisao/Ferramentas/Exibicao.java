/*
 * Gson maps the JSON keys "Exibe" and "Recurso" onto a display flag and a resource string through
 * @SerializedName. Plain getters and setters expose the two values.
 */
package com.ixmedor.condoprosupervisao.Ferramentas;

import com.google.gson.annotations.SerializedName;

public class Exibicao {
    @SerializedName("Exibe")
    boolean exibe;
    @SerializedName("Recurso")
    String recurso;

    public boolean isExibe() {
        return exibe;
    }

    public void setExibe(boolean exibe) {
        this.exibe = exibe;
    }

    public String getRecurso() {
        return recurso;
    }

    public void setRecurso(String recurso) {
        this.recurso = recurso;
    }
}
