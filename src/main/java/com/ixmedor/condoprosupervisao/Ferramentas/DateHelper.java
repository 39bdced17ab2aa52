/*
 * Converts date and time text between SimpleDateFormat patterns, turns epoch milliseconds into
 * text and back, and compares two parsed dates. Each method builds a new SimpleDateFormat on every
 * call, so no formatter is shared between callers. Parse failures are swallowed: the string
 * converters return null, getTimeStamp returns 0, and both comparisons return false.
 */
package com.ixmedor.condoprosupervisao.Ferramentas;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateHelper {

    /**
     * Parses with "yyyy-MM-dd", then applies "dd/MM/yyyy" to the same formatter and prints the
     * parsed Date, so "2024-03-05" gives "05/03/2024". Any exception, a null argument included,
     * prints a stack trace and returns null.
     */
    public static String convertDataToBr(String data) {
        String dateStr = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date mDate = format.parse(data);
            format.applyPattern("dd/MM/yyyy");
            dateStr = format.format(mDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateStr;
    }

    /**
     * Same parse-then-reapply approach with caller-chosen patterns. A bad pattern also lands in
     * the catch and yields null.
     */
    public static String convertDataWithFormats(String data, String format1, String format2) {
        String dateStr = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat(format1);
            Date mDate = format.parse(data);
            format.applyPattern(format2);
            dateStr = format.format(mDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateStr;
    }

    /**
     * Uses the default time zone. Calendar.MONTH is zero-based, so a month index of 2 prints as
     * "03".
     */
    public static String timeStampToBr(long data) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(data);
        return String.format("%02d/%02d/%04d %02d:%02d",
                cal.get(Calendar.DAY_OF_MONTH),
                cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE));
    }

    public static String timeStampToBr(long data, String format) {
        return new SimpleDateFormat(format).format(new Date(data));
    }

    /**
     * Parses with format1 and keeps only hour and minute, so "2024-03-05 14:07:59" read with
     * "yyyy-MM-dd HH:mm:ss" gives "14:07".
     */
    public static String convertHoraToBr(String data, String format1) {
        String dateStr = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat(format1);
            Date mDate = format.parse(data);
            format.applyPattern("HH:mm");
            dateStr = format.format(mDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateStr;
    }

    /**
     * Only ParseException is caught, and it returns 0, which is the same value as the epoch
     * itself. A null string or an invalid pattern throws to the caller.
     */
    public static long getTimeStamp(String data, String format) {
        try {
            return new SimpleDateFormat(format).parse(data).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static boolean dateByToday(String timeStamp) {
        DateFormat input = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        try {
            Date date = input.parse(timeStamp);
            // Data atual truncada para minutos, no mesmo formato da entrada
            Date today = input.parse(input.format(new Date()));
            // This is true when the parsed time is not after the current minute, so the current
            // minute itself counts. Unparsable text returns false.
            return date.before(today) || date.compareTo(today) == 0;
        } catch (ParseException e) {
        }
        return false;
    }

    /**
     * Strictly earlier only: equal dates return false, and so does unparsable text.
     */
    public static boolean compareTwoDates(String date1, String date2, String format) {
        boolean isBefore = false;
        DateFormat out = new SimpleDateFormat(format);
        try {
            Date data1 = out.parse(date1);
            Date data2 = out.parse(date2);
            isBefore = data1.before(data2);
        } catch (ParseException e) {
        }
        return isBefore;
    }

}
