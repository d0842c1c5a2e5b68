/*
 * Formats the digits typed into an EditText as an amount with a comma for decimals and dots for
 * thousands, such as 12.345,67. insert returns a TextWatcher whose onTextChanged calls
 * applyMaskForCurrency with an 11-digit cap. A Boolean tag keyed by the view's own id marks
 * changes made by the mask itself, so the change the mask triggers is skipped. unmask turns masked
 * text back into a dot-decimal string.
 */
package br.com.pelrenia.taxi.drivermachine.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigInteger;

public abstract class EditTextMask {

    public static TextWatcher insert(final EditText ediTxt, final int qtdCasasDecimais) {
        return
                new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        applyMaskForCurrency(ediTxt, s, start, count, 11, qtdCasasDecimais);

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                };
    }

    public static void applyMaskForCurrency(EditText edit, CharSequence s, int start, int count, int digitosMaximo, int qtdCasasDecimais) {
        // A true tag means this change came from the mask's own edit. The flag is consumed, reset
        // to false, and the method returns.
        if (edit.getTag(edit.getId()) == null) {
            edit.setTag(edit.getId(), false);
        }
        if ((boolean) edit.getTag(edit.getId())) {
            edit.setTag(edit.getId(), false);
            return;
        }

        final Editable editable = edit.getText();

        // position is the last index of the changed range, or 0 when start and count are both 0.
        // This keeps the substring below in range.
        final int position = (start + count > 0) ? start + count - 1 : start;

        final String stringSubSequence = s.toString().substring(position, start + count);

        // The text is reformatted only when the new characters are digits, commas or dots, or when
        // the field is empty. Any other input is removed by the else branch.
        if (stringSubSequence.matches("[0-9,.]*") || s.toString().equalsIgnoreCase("")) {

            // clear all special character like dots or apostrophes
            String cleanString = edit.getText().toString().trim()
                    .replaceAll("\\D", "");

            // Drops leading zeros ("00123" becomes "123"), for any number of digits
            if (!cleanString.equals(""))
                cleanString = "" + new BigInteger(cleanString);

            // Extra digits are cut from the right.
            if (cleanString.length() > digitosMaximo) {

                // Trim to the maximum number of digits
                cleanString = cleanString.substring(0,
                        digitosMaximo);
            }

            // Pad with leading zeros
            if (qtdCasasDecimais == 2) { // 0.00
                // With two decimals, "5" is padded to "005", which becomes 0,05, and an empty
                // field becomes 0,00.
                if (cleanString.equals("")) {
                    cleanString = "000";
                } else {
                    if (cleanString.length() == 1) {
                        cleanString = "00" + cleanString;
                    }
                    if (cleanString.length() == 2) {
                        cleanString = "0" + cleanString;
                    }
                }
            } else {
                if (cleanString.equals("")) {
                    cleanString = "00";
                } else {
                    if (cleanString.length() == 1) {
                        cleanString = "0" + cleanString;
                    }
                }
            }

            // Insert decimal point and thousands separators
            StringBuilder sb = new StringBuilder(cleanString);
            // Each insertion is made to the left of the previous one, so the indices taken from
            // cleanString stay valid. For example, 1234567 with two decimals gets a comma at index
            // 5 (12345,67) and a dot at index 2 (12.345,67). Since 7 is not greater than 8, no
            // second dot is added.
            sb.insert(cleanString.length() - qtdCasasDecimais, ",");
            if (cleanString.length() > qtdCasasDecimais + 3) {
                sb.insert(cleanString.length() - (qtdCasasDecimais + 3), ".");
            }
            if (cleanString.length() > qtdCasasDecimais + 6) {
                sb.insert(cleanString.length() - (qtdCasasDecimais + 6), ".");
            }

            String current = sb.toString();

            // Set new text to the edit text

            edit.setTag(edit.getId(), true);

            // The flag was set just before this, so the onTextChanged fired by replace returns at
            // once.
            editable.replace(0,
                    edit.getText().toString().trim().length(),
                    current);

        } else {

            // Disable textwatcher
            edit.setTag(edit.getId(), true);
            // delete last character
            editable.delete(position, start + count);

            // The delete has already re-entered the watcher and cleared the flag, so the flag is
            // set again before setText triggers another change.
            edit.setTag(edit.getId(), true);

            edit.setText(edit.getText());

            // Puts the cursor where the rejected character was.
            edit.setSelection(start + count - 1);

        }

    }

    /**
     * For example, 12.345,67 becomes 12345.67. Hyphens, slashes and parentheses are removed as
     * well.
     */
    public static String unmask(String maskedVal) {
        return maskedVal.replaceAll("[.]", "").replaceAll("[-]", "")
                .replaceAll("[/]", "").replaceAll("[(]", "").replaceAll("[)]", "")
        .replaceAll("[,]", ".");
    }
}
