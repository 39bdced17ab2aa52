/*
 * Result of registering a new item, read by Gson and nested as the "Retorno" value of
 * RetornoNovaCorrespondenica. It carries a success flag, a control number and a barcode string.
 */
package com.ixmedor.condoprosupervisao.Correspondencias.Model.ModelsRest;

import com.google.gson.annotations.SerializedName;

public class NovaCorrespondencia {

    @SerializedName("Cadastrada")
    boolean cadastrada;
    /**
     * The JSON key includes the leading "@" literally. A missing key leaves the number at 0.
     */
    @SerializedName("@NumeroControle")
    int numeroControle;
    /**
     * The key contains an accented character and must match the response text exactly, or the
     * field stays null.
     */
    @SerializedName("CódigoBarra")
    String codigoBarra;


    public boolean isCadastrada() {
        return cadastrada;
    }

    public void setCadastrada(boolean cadastrada) {
        this.cadastrada = cadastrada;
    }

    public int getNumeroControle() {
        return numeroControle;
    }

    public void setNumeroControle(int numeroControle) {
        this.numeroControle = numeroControle;
    }

    public String getCodigoBarra() {
        return codigoBarra;
    }

    public void setCodigoBarra(String codigoBarra) {
        this.codigoBarra = codigoBarra;
    }
}
