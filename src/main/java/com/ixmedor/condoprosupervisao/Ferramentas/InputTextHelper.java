/*
 * Supports typing IPv4 addresses into an EditText. mascaraIP returns a filter that refuses any
 * edit leaving text other than a prefix of up to four dot-separated groups of one to three digits,
 * each at most 255. onKeyUPInput attaches a watcher that appends the dots automatically. The two
 * are independent, so the caller attaches each one separately.
 */
package com.ixmedor.condoprosupervisao.Ferramentas;

import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.widget.EditText;

public class InputTextHelper {

    public static InputFilter[] mascaraIP() {
        return new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(
                            CharSequence source, int start, int end,
                            Spanned dest, int dstart, int dend) {
                        // An empty source is a deletion. It skips every check and returns null,
                        // which keeps the edit as typed.
                        if (end > start) {
                            String destTxt = dest.toString();
                            // Builds the text as it would read after the edit by putting the new
                            // characters in place of dest's dstart to dend range.
                            String resultingTxt = destTxt.substring(0, dstart)
                                    + source.subSequence(start, end)
                                    + destTxt.substring(dend);
                            // Partial input such as "192." or "10.0.1" matches. A leading dot, two
                            // dots in a row or a fifth group does not, and returning "" drops the
                            // typed characters.
                            if (!resultingTxt.matches("^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?"))
                                return "";
                            else {
                                String[] splits = resultingTxt.split("\\.");
                                // Each group is range-checked, so "192.168.256" is refused. split
                                // drops the empty string after a trailing dot, so "192." parses
                                // without error.
                                for (int i = 0; i < splits.length; i++) if (Integer.valueOf(splits[i]) > 255)
                                    return "";
                            }
                        }
                        return null;
                    }
                }
        };
    }

    /**
     * Types the dots for the user: a dot is appended after a 3-digit group, a lone "0", or a
     * 2-digit group above 25.
     */
    public static void onKeyUPInput(EditText input) {
        input.addTextChangedListener(new TextWatcher() {
            // lastCount is never reassigned, so deleting becomes true exactly when a change
            // inserts no characters.
            boolean deleting = false;
            int lastCount = 0;
            @Override
            public void afterTextChanged(Editable s) {
                if (!deleting) {
                    String[] textsplit = s.toString().split("\\.");
                    String last = textsplit[textsplit.length - 1];
                    // A dot is appended when the group can take no more digits within 255. For
                    // example, "26" gets one, because any third digit would pass 255, while "25"
                    // waits for a possible "255".
                    if (last.length() == 3
                            || last.equalsIgnoreCase("0")
                            || (last.length() == 2 && (Character.getNumericValue(last.charAt(0)) > 2
                                    || (Character.getNumericValue(last.charAt(0)) == 2 && Character.getNumericValue(last.charAt(1)) > 5))))
                        s.append('.');
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (lastCount < count) {
                    deleting = false;
                } else {
                    deleting = true;
                }
            }
        });
    }

}
