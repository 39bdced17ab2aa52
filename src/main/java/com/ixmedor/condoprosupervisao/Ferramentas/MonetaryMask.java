/*
 * Acts as a TextWatcher on one EditText and rewrites its text as currency on every change. All
 * digits typed are read as cents and printed with the default locale's currency format. The
 * watcher detaches itself while it writes so its own setText does not trigger it again.
 * setStaticText separately normalizes text that uses "." as the thousands separator and "," as the
 * decimal separator.
 */
package com.ixmedor.condoprosupervisao.Ferramentas;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class MonetaryMask implements TextWatcher {
    private NumberFormat mNF;

    public MonetaryMask(EditText mEditText) {
        // This format follows the device's default locale, so the symbol and separators depend on
        // it.
        mNF = NumberFormat.getCurrencyInstance();
        this.mEditText = mEditText;
    }

    private EditText mEditText;

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String currency = s.toString();

        boolean situation = (
                (currency.indexOf("R$") >= 0 && currency.indexOf(".") >= 0 && currency.indexOf(",") >= 0)
                ||
                        (currency.indexOf("R$") >= 0 && currency.indexOf(",") >= 0)

        );
        if (situation) {

            currency = currency.replaceAll("[R$]", "");
            currency = currency.replaceAll("[.]", "");
            currency = currency.replaceAll("[,]", "");
        }
        try {
            // Uses every digit in the field as cents. In a Brazilian locale, typing 5 after "R$
            // 1,23" gives the digits "1235", which is 12.35 and prints as "R$ 12,35".
            double monetaryWithoutMask = valorSemMascara(s.toString());
            String formatedCurrency = mNF.format(monetaryWithoutMask);
            // Without detaching, setText would call onTextChanged again and loop forever.
            mEditText.removeTextChangedListener(this);
            mEditText.setText(formatedCurrency);
            mEditText.addTextChangedListener(this);
            // Puts the cursor at the end so the next digit typed is added as the lowest cent.
            mEditText.setSelection(formatedCurrency.length());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Strips every non-digit character and reads the remaining digits as cents: "1234" gives 12.34;
     * anything unparsable gives 0.
     */
    public double valorSemMascara(String texto) {
        BigDecimal patern;

        try {
            texto = texto.replaceAll("[^0-9]", "");
            patern = new BigDecimal(texto).setScale(2, BigDecimal.ROUND_FLOOR);
            patern = patern.divide(new BigDecimal(100), BigDecimal.ROUND_FLOOR);
        } catch (Exception ex) {
            // An empty digit string makes the BigDecimal constructor throw, so a field with no
            // digits becomes 0.
            patern = new BigDecimal("0.0");
        }

        return patern.doubleValue();
    }

    /**
     * "." is stripped and "," becomes the decimal point, so "1.234,5" is 1234.5 and prints through
     * "#0.00" with the default locale's symbols, which is "1234,50" in a Brazilian locale. Empty
     * or unparsable text gives "0,00".
     */
    public static String setStaticText(String textview_id) {
        try {
            if (textview_id.equals("")) {
                return "0,00";
            }
            DecimalFormat df = new DecimalFormat("#0.00");
            double d = Double.valueOf(textview_id.replace(".", "").replace(",", "."));
            return df.format(d);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();

        }
        return "0,00";
    }
}
