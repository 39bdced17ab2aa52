/*
 * Holds one message's fields and turns its raw timestamp into a display date and time. Data is
 * expected as "year-month-day", then "T", then a time. FormatarData splits it once and caches
 * data_formatada and Hora; getData and getHora call it before returning. The getters for
 * Solicitante and Unidade lowercase and then capitalize their values for display. The class is
 * Serializable, so instances can be put in Intent extras and fragment arguments.
 */
package com.ixmedor.condoprosupervisao.Mensagem;

import java.io.Serializable;
import java.text.DateFormatSymbols;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;

public class Mensagem implements Serializable {
    public static String TAG = "Mensagem";
    private String data_formatada;
    private String Assunto;
    private String Solicitante;
    private String Unidade;
    private String Conteudo;
    private String Data;
    private String Hora;
    private String ControleEntidade;
    private int NumControle;

    public Mensagem(String assunto, String solicitante, String unidade, String conteudo, String data, int numero)
    {
        Assunto = assunto;
        Solicitante = solicitante;
        Unidade = unidade;
        Conteudo = conteudo;
        Data = data;
        NumControle = numero;
        // Formatting runs inside the constructor, so a null or malformed data argument throws here
        // rather than at first display.
        FormatarData();
    }
    public Mensagem(){}

    public String getAssunto() {
        return Assunto;
    }
    public void setAssunto(String assunto) { Assunto = assunto; }
    /**
     * Lowercases and then capitalizes each word, so "JOAO SILVA" becomes "Joao Silva". A null
     * Solicitante throws.
     */
    public String getSolicitante() { return WordUtils.capitalize(Solicitante.toLowerCase()); }
    public void setSolicitante(String solicitante) {Solicitante = solicitante;}
    public String getUnidade()
    {
        // A null Unidade is replaced by "" and stored. Only the first character is capitalized, so
        // " BLOCO A " becomes "Bloco a".
        if (Unidade == null) Unidade = "";
        return StringUtils.capitalize(Unidade.toLowerCase().trim());
    }
    public void setUnidade(String unidade) { Unidade = unidade; }
    public String getConteudo() { return Conteudo; }
    public void setConteudo(String conteudo) {Conteudo = conteudo;}
    /**
     * The formatted date is cached, so calling setData after the first getData or getHora does not
     * change what either returns.
     */
    public String getData() { FormatarData();return data_formatada; }
    public void setData(String data) {Data = data;}
    public String getControleEntidade() {
        return ControleEntidade;
    }
    public void setControleEntidade(String controleEntidade) {ControleEntidade = controleEntidade;}
    public int getNumControle() { return NumControle; }
    public void setNumControle(int numControle) {NumControle = numControle;}
    public String getHora(){FormatarData();return Hora;}
    /**
     * A value set here before the first getData or getHora is overwritten by FormatarData.
     */
    public void setHora(String hora) {Hora = hora;}

    private String getMes(String mes)
    {
        DateFormatSymbols symbol = new DateFormatSymbols();
        String[] meses = symbol.getMonths();
        // Uses the month names of the default locale, so "03" maps to index 2, the third month. A
        // month of "0" or a non-numeric month throws.
        int mes_int = Integer.parseInt(mes);
        return WordUtils.capitalize(meses[mes_int-1]);
    }

    private void FormatarData()
    {
        // An empty or null cache triggers parsing; Data must contain a "T", or the index 1 access
        // throws.
        if (data_formatada == null || data_formatada.isEmpty()) {
            String[] datas = Data.split("T")[0].split("-");
            // The regex removes only a final ":ss" or ":ss.fraction", so "14:30:15.5" becomes
            // "14:30", but a value with no seconds, such as "14:30", is cut to "14".
            Hora = Data.split("T")[1].split(":(\\d{2}(\\.\\d+)?)$")[0];
            // The year-month-day parts are reordered as day, month name and year, joined with " de
            // ".
            data_formatada = String.format("%s de %s de %s", datas[2], getMes(datas[1]), datas[0]);
        }
    }
}
