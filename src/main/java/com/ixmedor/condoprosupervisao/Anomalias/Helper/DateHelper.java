/*
 * Converts date and time strings between a year-first pattern and Brazilian display patterns, and
 * compares "dd/MM/yyyy HH:mm" date-times. Each method builds its own SimpleDateFormat and absorbs
 * parse errors, returning null from the converters and false from the comparisons.
 */
package com.ixmedor.condoprosupervisao.Anomalias.Helper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHelper {

    public static String convertDataToBr(String data) {
        String dataConvertida = null;
        try {
            SimpleDateFormat dateFormatInicial = new SimpleDateFormat("yyyy-MM-dd");
            Date dataOriginal = dateFormatInicial.parse(data);
            // The same formatter is switched to the output pattern after parsing, so a
            // "yyyy-MM-dd" value comes back as "dd/MM/yyyy".
            dateFormatInicial.applyPattern("dd/MM/yyyy");
            dataConvertida = dateFormatInicial.format(dataOriginal);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataConvertida;
    }

    public static String convertHoraToBr(String hora) {
        String horaConvertida = null;
        try {
            SimpleDateFormat dateFormatInicial = new SimpleDateFormat("HH:mm:ss.SSS");
            Date dataOriginal = dateFormatInicial.parse(hora);
            // For example, "14:05:30.250" parsed with the millisecond pattern prints as "14:05".
            dateFormatInicial.applyPattern("HH:mm");
            horaConvertida = dateFormatInicial.format(dataOriginal);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return horaConvertida;
    }


    public static boolean dateByToday(String dataHora) {
        DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        boolean anterior = false;
        try {

            Date date1 = sdf.parse(dataHora);
            // Formatting the current time and parsing it back drops its seconds and milliseconds,
            // so a value in the current minute compares equal and returns true.
            Date date2 = sdf.parse(sdf.format(new Date()));

            anterior = date1.before(date2) || date1.compareTo(date2) == 0;

        } catch (ParseException ex) {
        }
        return anterior;
    }

    public static boolean compareTwoDates(String primeiraData, String segundaData) {
        DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        Date date1 = null;
        Date date2 = null;
        boolean anterior = false;
        try {
            date1 = sdf.parse(primeiraData);
            date2 = sdf.parse(segundaData);
            // True only when the first value is strictly earlier, so equal date-times give false.
            anterior = date1.before(date2);
        } catch (ParseException e) {
        }
        return anterior;
    }
}
