/*
 * Sugar ORM record for one unit's entry, with a date timestamp, several controle keys, a
 * description and a text value. With Gson, "Unidade" maps to controleUnidade and "Valor" maps to
 * valorLeitura, while the other fields keep their own names.
 */
package com.ixmedor.condoprosupervisao.Consumo.Model;

import com.ixmedor.condoprosupervisao.Ferramentas.DateHelper;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

public class NovaLeituraUnidadeModel extends SugarRecord {

    Long data;

    @SerializedName("Unidade")
    String controleUnidade;
    String controle;
    String controlePai;
    String descricao;
    @SerializedName("Valor")
    String valorLeitura;

    public NovaLeituraUnidadeModel() {
        // Starts at 0 rather than null, so getFormattedData has a value to format before setData
        // is called.
        this.data = 0L;
        // No value typed yet: the screen's rows hold text, never null.
        this.valorLeitura = "";
    }

    public String getControleUnidade() {
        return controleUnidade;
    }

    public void setControleUnidade(String controle) {
        this.controleUnidade = controle;
    }

    public String getControle() {
        return controle;
    }

    public void setControle(String controle) {
        this.controle = controle;
    }

    public String getControlePai() {
        return controlePai;
    }

    public void setControlePai(String controle) {
        this.controlePai = controle;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getValorLeitura() {
        return valorLeitura;
    }

    public void setValorLeitura(String valorLeitura) {
        this.valorLeitura = valorLeitura;
    }

    public Long getData() {
        return data;
    }

    public void setData(Long data) {
        this.data = data;
    }

    public String getFormattedData() {
        return DateHelper.timeStampToBr(data);
    }
}
