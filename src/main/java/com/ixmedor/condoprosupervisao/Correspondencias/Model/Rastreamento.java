package com.ixmedor.condoprosupervisao.Correspondencias.Model;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of a status change: the mail's label code and the activity it is given.
 */
public class Rastreamento {

    @SerializedName("Codigo")
    Integer codigo;
    @SerializedName("Atividade")
    String atividade;

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }

    public void setAtividade(String atividade) {
        this.atividade = atividade;
    }
}
