package com.ixmedor.condoprosupervisao.Inspecoes.Helpers;

import java.text.DateFormatSymbols;
import java.util.Locale;

public class DataHelper {
    /**
     * The month's name in Portuguese, from a zero-based month (0 is janeiro), as Calendar gives it.
     */
    public static String getMonth(int mes) {
        return new DateFormatSymbols(new Locale("pt", "BR")).getMonths()[mes];
    }
}
