package com.ixmedor.condoprosupervisao.Correspondencias.Model;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

/**
 * A tracking activity (a status that mail can be given). Cached by Sugar in ATIVIDADES; the
 * description is what lists and the filter spinner show.
 */
public class Atividades extends SugarRecord {

    @SerializedName("Controle")
    String controle;
    @SerializedName("Descricao")
    String descricao;
    @SerializedName("Status")
    String status;

    public Atividades() {
    }

    public Atividades(String descricao) {
        this.descricao = descricao;
    }

    public String getControle() {
        return controle;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return descricao;
    }
}
