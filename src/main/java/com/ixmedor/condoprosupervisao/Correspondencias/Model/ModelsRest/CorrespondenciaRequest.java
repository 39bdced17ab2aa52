package com.ixmedor.condoprosupervisao.Correspondencias.Model.ModelsRest;

import com.google.gson.annotations.SerializedName;

/**
 * The body of Correspondencia/Listar: delivered or not, the date range (dd/MM/yyyy, "" for no
 * limit), the status (an activity's description) and the unit ("Bloco/Tipo/Unidade").
 */
public class CorrespondenciaRequest {

    @SerializedName("Entregues")
    boolean entregues;
    @SerializedName("DataDe")
    String dataDe;
    @SerializedName("DataAte")
    String dataAte;
    @SerializedName("Status")
    String status;
    @SerializedName("Unidade")
    String unidade;

    public CorrespondenciaRequest(boolean entregues, String dataDe, String dataAte, String status, String unidade) {
        this.entregues = entregues;
        this.dataDe = dataDe;
        this.dataAte = dataAte;
        this.status = status;
        this.unidade = unidade;
    }

    public void setEntregues(boolean entregues) {
        this.entregues = entregues;
    }

    public String getDataDe() {
        return dataDe;
    }

    public String getDataAte() {
        return dataAte;
    }

    public String getUnidade() {
        return unidade;
    }
}
