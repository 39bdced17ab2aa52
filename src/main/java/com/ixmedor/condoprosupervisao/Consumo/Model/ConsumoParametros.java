package com.ixmedor.condoprosupervisao.Consumo.Model;

/**
 * Body of the history and chart requests: the meter and the period, both dates "dd/MM/yyyy"
 * (optionally followed by " HH:mm").
 */
public class ConsumoParametros {

    private String controle;
    private String dataInicio;
    private String dataFim;

    public ConsumoParametros() {
    }

    public ConsumoParametros(String dataInicio, String dataFim, String controle) {
        this.dataInicio = dataInicio;
        this.dataFim = dataFim;
        this.controle = controle;
    }

    public String getControle() {
        return controle;
    }

    public void setControle(String controle) {
        this.controle = controle;
    }

    public String getDataInicio() {
        return dataInicio;
    }

    public void setDataInicio(String dataInicio) {
        this.dataInicio = dataInicio;
    }

    public String getDataFim() {
        return dataFim;
    }

    public void setDataFim(String dataFim) {
        this.dataFim = dataFim;
    }
}
