/*
 * A diary entry stored through Sugar ORM's SugarRecord that holds subject, environment, control
 * code, unit, period, a raw timestamp string and an entry kind. The kind is either set directly or
 * resolved lazily from the text field Tipo. The first getData call turns the raw Data into a "day
 * de Month de year" label and fills hora as a side effect. Header entries built with the
 * two-argument constructor carry a ready-made label in data_certa instead of a raw timestamp.
 */
package com.ixmedor.condoprosupervisao.Diario;

import com.orm.SugarRecord;

import java.io.Serializable;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.commons.lang3.text.WordUtils;

public class Diario extends SugarRecord implements Serializable {

    public static String TAG = "DIARIO";
    private DIARIO_TYPE diario_type;
    private String Tipo;
    private String Assunto;
    private String Ambiente;
    private String Controle;
    private String Data;
    private String hora;
    /**
     * Cache of the formatted date label; while it is null or empty, getData parses Data again on
     * every call.
     */
    private String data_certa = null;

    public Diario(DIARIO_TYPE diario_type, String assunto, String ambiente, String data, String hora, String controle) {
        this.diario_type = diario_type;
        Assunto = assunto;
        Ambiente = ambiente;
        Data = data;
        this.hora = hora;
        Controle = controle;
    }

    public Diario() {
    }

    /**
     * Builds a section header: the label goes straight into data_certa, so getData returns it
     * without touching Data, which stays null here.
     */
    public Diario(DIARIO_TYPE diario_type, String data_certa) {
        this.diario_type = diario_type;
        this.data_certa = data_certa;
    }

    private String Unidade;
    private String Periodo;

    public String getAssunto() {
        return Assunto;
    }

    public void setAssunto(String assunto) {
        Assunto = assunto;
    }

    /**
     * When no enum value was set, Tipo is matched against the five text values and the match is
     * stored, so later calls return early; a Tipo matching none of the cases leaves the result
     * null.
     */
    public DIARIO_TYPE getDiario_type() {
        if (diario_type != null)
            return diario_type;

        switch (Tipo) {
            case "Reserva":
                setDiario_type(DIARIO_TYPE.RESERVA);
                break;
            case "Mensagem":
                setDiario_type(DIARIO_TYPE.MENSAGEM);
                break;
            case "Anomalia":
                setDiario_type(DIARIO_TYPE.ANOMALIA);
                break;
            case "Patrimonio":
                setDiario_type(DIARIO_TYPE.PATRIMONIO);
                break;
            case "Header":
                setDiario_type(DIARIO_TYPE.HEADER);
                break;
        }

        return diario_type;
    }

    public void setDiario_type(DIARIO_TYPE diario_type) {
        this.diario_type = diario_type;
    }

    public String getTipo() {
        return Tipo;
    }

    public void setTipo(String tipo) {
        Tipo = tipo;
    }

    public String getAmbienteNome() {
        return Ambiente;
    }

    public void setAmbiente(String ambiente) {
        Ambiente = ambiente;
    }

    /**
     * Formats lazily and caches the label. If parsing fails, the stack trace is printed and
     * data_certa keeps its null or empty value, so the next call parses again.
     */
    public String getData() {
        if (data_certa == null || data_certa.equals(""))
            try {
                data_certa = FormatarData();
            } catch (ParseException e) {
                e.printStackTrace();
            }

        return data_certa;
    }

    public void setData(String data) {
        Data = data;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    /**
     * Everything after the first "T" is taken as the time, seconds included, unlike FormatarData,
     * which keeps only hours and minutes; Data must contain a "T" or data[1] is out of bounds.
     */
    public void setHoraFromData() {
        String[] data = Data.split("T");

        hora = data[1];
    }

    public String getControle() {
        return Controle;
    }

    public void setControle(String controle) {
        Controle = controle;
    }

    /**
     * mes is a Calendar month index starting at 0. Names come from the default locale, and
     * WordUtils.capitalize uppercases the first letter of each word.
     */
    public String getMes(int mes) {
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] meses = dfs.getMonths();
        String str = meses[mes];
        return WordUtils.capitalize(str);
    }

    /**
     * Parses Data in the default time zone and overwrites hora with zero-padded hours and minutes,
     * so a time part of 9:05:30 gives "09:05". The day is not padded: day 7 gives "7".
     */
    private String FormatarData() throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Calendar reservada = new GregorianCalendar();
        java.util.Date vencimento = format.parse(Data);
        reservada.setTime(vencimento);

        hora = String.format("%02d:%02d", reservada.get(Calendar.HOUR_OF_DAY), reservada.get(Calendar.MINUTE));
        return String.format("%s de %s de %s", reservada.get(Calendar.DAY_OF_MONTH), getMes(reservada.get(Calendar.MONTH)), reservada.get(Calendar.YEAR));
    }

    public String getUnidade() {
        return Unidade;
    }

    public void setUnidade(String unidade) {
        Unidade = unidade;
    }

    public String getPeriodo() {
        return Periodo;
    }

    public void setPeriodo(String periodo) {
        Periodo = periodo;
    }

    /**
     * DiarioRecyclerAdapter uses these ordinals as view types, so reordering the constants changes
     * the view type numbers.
     */
    public enum DIARIO_TYPE {
        HEADER("Header"),
        RESERVA("Reserva"),
        MENSAGEM("Mensagem"),
        PATRIMONIO("Patrimonio"),
        ANOMALIA("Anomalia");

        private String tipo;

        DIARIO_TYPE(String tipo) {
            this.tipo = tipo;
        }

        public String getTipo() {
            return tipo;
        }
    }


}
