/*
 * Gson model for a date range under the keys "DataInicio" and "DataFim". Both are plain strings,
 * so their format is whatever the caller supplies, and the fields are public as well as exposed
 * through the getters and setters.
 */
package com.ixmedor.condoprosupervisao.Escaninho.Model;

import com.google.gson.annotations.SerializedName;

public class FiltroCalendario {
    @SerializedName("DataInicio")public String DataInicio;
    @SerializedName("DataFim")public String DataFim;

    public  FiltroCalendario(){}

    public FiltroCalendario(String dataInicio, String dataFim){
        DataInicio = dataInicio;
        DataFim = dataFim;
    }

    public String getDataInicio() {
        return DataInicio;
    }

    public void setDataInicio(String dataInicio) {
        DataInicio = dataInicio;
    }

    public String getDataFim() {
        return DataFim;
    }

    public void setDataFim(String dataFim) {
        DataFim = dataFim;
    }
}
