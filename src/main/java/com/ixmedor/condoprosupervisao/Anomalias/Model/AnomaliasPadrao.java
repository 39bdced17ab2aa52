/*
 * Pairs an id with a description; with no @SerializedName, Gson binds the JSON keys "Id" and
 * "Descricao" by field name.
 */
package com.ixmedor.condoprosupervisao.Anomalias.Model;

public  class AnomaliasPadrao {
    public int Id;
    public String Descricao;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getDescricao() {
        return Descricao;
    }

    public void setDescricao(String descricao) {
        Descricao = descricao;
    }
}
