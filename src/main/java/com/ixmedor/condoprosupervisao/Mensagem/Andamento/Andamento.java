/*
 * Holds one progress entry of a message thread: the action text, the operator's id and name, a raw
 * timestamp, and extra type data in a JsonArray. It also turns the raw timestamp into display
 * text. getData and getHora both run FormatarData, which splits the stored timestamp at "T" and
 * builds a long-form date with a localized month name and a zero-padded hour and minute. It caches
 * both results, so either getter may be called first.
 */
package com.ixmedor.condoprosupervisao.Mensagem.Andamento;

import com.google.gson.JsonArray;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.commons.lang3.text.WordUtils;

public class Andamento {
    private String Providencia;

    private int IdOperador;
    private String NomeOperador;

    /**
     * Raw timestamp as received; FormatarData only reads it and never writes it back.
     */
    private String Data;
    /**
     * Cached date text from FormatarData; while it is null or empty, the next getData or getHora
     * call computes it again from Data.
     */
    private String data_formatada;
    private String Hora;

    private String Descricao;

    private JsonArray DadosTipo;

    public Andamento(String providencia, String nomeOperador, String data, String hora, String descricao, int idOperador, JsonArray dadosTipo) {
        this.Providencia = providencia;
        this.NomeOperador = nomeOperador;
        this.Data = data;
        this.Descricao = descricao;
        IdOperador = idOperador;
        DadosTipo = dadosTipo;
    }

    public Andamento(String providencia, int operador_id, String nome, String data) {
        Providencia = providencia;
        IdOperador = operador_id;
        NomeOperador = nome;
        Data = data;
    }

    public Andamento() {
    }

    public String getProvidencia() {
        return Providencia;
    }

    public void setProvidencia(String providencia) {
        Providencia = providencia;
    }

    public String getNomeOperador() {
        // Lowercases the whole name and then capitalizes each space-separated word, so "OPERADOR
        // NOTURNO" shows as "Operador Noturno". A null name throws NullPointerException here.
        return WordUtils.capitalize(NomeOperador.toLowerCase());
    }

    public void setNomeOperador(String nomeOperador) {
        NomeOperador = nomeOperador;
    }

    public String getData() {
        FormatarData();
        return data_formatada;
    }

    public void setData(String data) {
        Data = data;
    }


    public int getIdOperador() {
        return IdOperador;
    }

    public void setIdOperador(int idOperador) {
        IdOperador = idOperador;
    }

    public JsonArray getDadosTipo() {
        return DadosTipo;
    }

    public void setDadosTipo(JsonArray dadosTipo) {
        DadosTipo = dadosTipo;
    }

    public String getHora() {
        FormatarData();
        return Hora;
    }

    public void setHora(String hora) {
        Hora = hora;
    }

    private String getMes(String mes){
        DateFormatSymbols symbols = new DateFormatSymbols();

        String[] meses  = symbols.getMonths();

        // The month is a one-based numeric string: "03" parses to 3, which reads index 2 of the
        // default locale's month names before capitalizing it. A value outside 1 to 12 throws
        // ArrayIndexOutOfBoundsException, and a non-numeric one throws NumberFormatException.
        return WordUtils.capitalize(meses[Integer.parseInt(mes) - 1]);

    }

    // Data comes as "yyyy-MM-ddTHH:mm:ss"; fills data_formatada and Hora once
    private void FormatarData(){
        if (data_formatada == null || data_formatada.isEmpty()){
            // A Data without "T" leaves only one part, and reading the time part below then throws
            // ArrayIndexOutOfBoundsException.
            String[] dataHoraSeparada = Data.split("T");
            String[] dataFormatada = dataHoraSeparada[0].split("-");


            SimpleDateFormat sdf_hora = new SimpleDateFormat("HH:mm:ss");

            try {
                Calendar calendar = Calendar.getInstance();
                // If the time part fails to parse, the exception is only printed and Hora keeps
                // its earlier value. The date text below is still built.
                calendar.setTime(sdf_hora.parse(dataHoraSeparada[1]));
                // Zero-padded, so 09:05:00 gives "09:05".
                Hora = String.format("%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));

            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Orders the yyyy-MM-dd parts split above as day, month name, then year.
            data_formatada = String.format("%s de %s de %s",dataFormatada[2], getMes(dataFormatada[1]), dataFormatada[0]);

        }
    }
}
