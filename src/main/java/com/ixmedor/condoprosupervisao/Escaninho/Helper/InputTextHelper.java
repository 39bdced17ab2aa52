/*
 * Supports typing IPv4 addresses into an EditText. mascaraIP supplies an InputFilter that rejects
 * any insertion whose resulting text is not a prefix of a dotted quad or holds an octet above 255.
 * onKeyUPInput attaches a TextWatcher that appends a dot once the last octet cannot grow any
 * further. The two are installed separately by the caller.
 */
package com.ixmedor.condoprosupervisao.Escaninho.Helper;

import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.widget.EditText;

public class InputTextHelper {
    // Accepts only partial IPv4 text whose octets do not exceed 255
    public static InputFilter[] mascaraIP() {
        InputFilter[] filters = new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                        // Deletions have an empty source range and pass unchanged, so only
                        // insertions are checked.
                        if (end > start) {
                            String destTxt = dest.toString();
                            // Builds the text as it would read after the edit; for example, dest
                            // "192.16" with "8" inserted at the end gives "192.168".
                            String resultingTxt = destTxt.substring(0, dstart) + source.subSequence(start, end) + destTxt.substring(dend);
                            // Allows one to four groups of one to three digits, with the group
                            // after a dot possibly still empty. So "10." passes, but "10..", ".5"
                            // and "1.2.3.4.5" do not. Returning "" drops the insertion.
                            if (!resultingTxt.matches("^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?")) {
                                return "";
                            } else {
                                // split drops a trailing empty part, so "10." yields just "10" and
                                // Integer.valueOf never sees an empty string.
                                String[] splits = resultingTxt.split("\\.");
                                for (int i = 0; i < splits.length; i++) {
                                    if (Integer.valueOf(splits[i]) > 255) {
                                        return "";
                                    }
                                }
                            }
                        }
                        // Returning null keeps the inserted text exactly as typed.
                        return null;
                    }
                }

        };
        return filters;
    }



    // Appends a dot automatically once the current octet is complete
    public static void onKeyUPInput(EditText ip) {
        final EditText editText = ip;
        editText.addTextChangedListener(new TextWatcher() {
            private boolean deleting = false;
            // lastCount is never changed from 0, so deleting becomes true exactly when a change
            // inserts no characters.
            private int lastCount = 0;

            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            public void afterTextChanged(Editable editable) {
                if (!deleting) {
                    String[] digits = editable.toString().split("\\.");
                    // Only the last octet is examined; for "192.16" this is "16".
                    String number = digits[digits.length - 1];
                    // Adds a dot after three digits, a lone "0", or two digits above 25,
                    // e.g. "31" becomes "31.".
                    if (number.length() == 3 || number.equalsIgnoreCase("0") || (number.length() == 2 && (Character.getNumericValue(number.charAt(0)) > 2 || (Character.getNumericValue(number.charAt(0)) == 2 && Character.getNumericValue(number.charAt(1)) > 5)))) {
                        editable.append('.');
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (lastCount < count) {
                    deleting = false;
                } else {
                    deleting = true;
                }
            }
        });
    }



}
