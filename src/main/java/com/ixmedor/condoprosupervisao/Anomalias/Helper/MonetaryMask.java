/*
 * Reformats an EditText as a currency amount while the user types, treating the digits as cents.
 * On each change it reads the text, keeps its digits and minus signs, divides by 100, and writes
 * the result back through the default-locale currency format. setStaticText is a separate static
 * formatter for values that are already stored.
 */
package com.ixmedor.condoprosupervisao.Anomalias.Helper;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class MonetaryMask implements TextWatcher {

    private EditText mEditText;
    private NumberFormat mNF;

    public MonetaryMask(EditText editText) {
        mNF = NumberFormat.getCurrencyInstance();
        mEditText = editText;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        boolean isR$Virgula = false;
        String texto = s.toString();
        if ((texto.indexOf("R$") >= 0 && texto.indexOf(".") >= 0
                && texto.indexOf(",") >= 0)
                || ((texto.indexOf("R$") >= 0) && (texto
                .indexOf(",") >= 0))) {
            isR$Virgula = true;
        }

        if (isR$Virgula) {
            texto = texto.replaceAll("[R$]", "").replaceAll("[.]", "")
                    .replaceAll("[,]", "");
        }

        try {
            // The value comes from the raw CharSequence: typing a 5 after "R$ 12,34" gives
            // "12345", which becomes 123.45 and is shown again in the currency format.
            double valorParsed = valorSemMascara(s.toString());
            String valorMonetarioComMascara = mNF.format(valorParsed);
            // Removing the watcher around setText stops this write from firing onTextChanged again
            // in a loop. The cursor then goes to the end of the new text.
            mEditText.removeTextChangedListener(this);
            mEditText.setText(valorMonetarioComMascara);
            mEditText.addTextChangedListener(this);
            mEditText.setSelection(valorMonetarioComMascara.length());
        } catch (Exception parseEx) {
            parseEx.printStackTrace();
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
    }


    /**
     * Keeps only digits and '-'. For example, "R$ 12,34" becomes "1234", is scaled to 1234.00 and
     * is divided by 100 with floor rounding at scale 2, giving 12.34. Empty or unparseable text
     * gives 0.0.
     */
    public double valorSemMascara(String textMonetario) {
        BigDecimal valorRetorno;
        try {
            valorRetorno = new BigDecimal(textMonetario.replaceAll("[^0-9-]",
                    ""))
                    .setScale(2, BigDecimal.ROUND_FLOOR).divide(new BigDecimal(100),
                            BigDecimal.ROUND_FLOOR);
        } catch (Exception e) {
            valorRetorno = new BigDecimal("0.0");
        }
        return valorRetorno.doubleValue();
    }

    public static String setStaticText(String value) {
        try {
            if (value.equals(""))
                return "0,00";
            DecimalFormat df = new DecimalFormat("#0.00");

            // Reads '.' as the thousands separator and ',' as the decimal mark, so "1.234,5"
            // becomes 1234.5 and prints with two decimals using the default locale's separator.
            // Empty, null or invalid input returns "0,00".
            double valor = Double.valueOf(value.replace(".", "").replace(",", "."));

            return df.format(valor);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "0,00";
        }
    }

}
