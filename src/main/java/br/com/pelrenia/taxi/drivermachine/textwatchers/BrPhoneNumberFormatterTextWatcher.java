/*
 * Reformats a Brazilian phone number while it is typed. After each edit, afterTextChanged strips
 * every non-digit and rebuilds the text as "(DD) NNNN-NNNN", or as "(DD) NNNNN-NNNN" when there
 * are eleven digits. One extra leading zero on the area code is allowed. The result is written
 * back into the same Editable, which fires afterTextChanged again.
 */
package br.com.pelrenia.taxi.drivermachine.textwatchers;

import android.text.Editable;
import android.widget.EditText;

import java.lang.ref.WeakReference;

public class BrPhoneNumberFormatterTextWatcher extends WeakEditTextReferenceTextWatcher{
    final int MAX_LENGTH = 12;
    private boolean clearFlag;
    private int mLastStartLocation;
    private String mLastBeforeText;
    private boolean mFormatting;

    public BrPhoneNumberFormatterTextWatcher(WeakReference<EditText> weakReference) {
        super(weakReference);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Flag the case where only the open-paren is left and is being removed
        if(after == 0 && s.toString().equals("(")){
            clearFlag = true;
        }
        mLastStartLocation = start;
        mLastBeforeText = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {

        String text = s.toString();
        String originalString = s.toString().trim();
        String phone_number = originalString.replaceAll("[^0-9]","");

        String cleanString = "";
        if(!phone_number.isEmpty()){
            // A leading '0' shifts every cut point one digit to the right, so "011987654321"
            // becomes "(011) 98765-4321".
            int start_neg = (phone_number.charAt(0) == '0') ? 1 : 0;

            // Eleven significant digits mean a five-digit middle block: "11987654321" gives "(11)
            // 98765-4321", while the ten digits "1134567890" give "(11) 3456-7890".
            boolean is_11 = (phone_number.length() == 11+start_neg);

            cleanString = "(" + phone_number.substring(0, Math.min(phone_number.length(), 2+start_neg));
            if (phone_number.length() >= 3+start_neg) {
                // Each end index is capped at the digit count, so a partial number also formats;
                // "11987" gives "(11) 987".
                cleanString += ") " + phone_number.substring(2+start_neg,Math.min(phone_number.length(), 6+start_neg+(is_11 ? 1 : 0)));
            }
            if (phone_number.length() >= 7+start_neg+(is_11 ? 1 : 0)) {
                cleanString += "-" + phone_number.substring(6+start_neg+(is_11 ? 1 : 0),Math.min(phone_number.length(), 11+start_neg+(is_11 ? 1 : 0)));
            }
        }

        // Writing only when the text differs ends the second pass that s.replace triggers with
        // already formatted text. Input with no digits, such as a lone "(", is replaced by an
        // empty string.
        if(!text.equals(cleanString)) {
            s.replace(0, s.length(), cleanString);
        }
    }

    /**
     * Deletes each non-digit from the Editable in place, then groups the digits into a three-digit
     * part in parentheses, a four- or five-digit part and the rest, and stores and returns that;
     * "1234567890" gives "(123) 4567-890".
     */
    private String formatUsNumber(Editable text) {
        StringBuilder cleanString = new StringBuilder();
        int curPos = 0;
        int i = 0;
        while(i < text.length()){
            if(!Character.isDigit(text.charAt(i))){
                text.delete(i, i+1);
            }else{
                i++;
            }
        }
        String originalString = text.toString();

        int len = originalString.length();
        if (originalString.length() > MAX_LENGTH) {
            originalString = originalString.substring(0, MAX_LENGTH);
            len--;
        }

        boolean is_11 = (len == 12);
        int prefixLength = is_11 ? 5 : 4;
        if(len == 0 || (len > MAX_LENGTH && !originalString.startsWith("(")) || len > MAX_LENGTH + 1){
            text.clear();
            text.append(originalString);
            return originalString;
        }else {
            if (originalString.equals("(") && clearFlag) {
                text.clear();
                clearFlag = false;
                return "";
            }
            if(len > 3){
                cleanString.append("(" + originalString.substring(0, 3) + ") ");
                curPos += 3;
            }

            if(len - curPos > prefixLength){
                cleanString.append(originalString.substring(curPos, curPos + prefixLength) + "-");
                curPos+=prefixLength;
            }
            if(len > curPos) {
                cleanString.append(originalString.substring(curPos));
            }
            text.clear();
            text.append(cleanString.toString());
            return cleanString.toString();
        }
    }
}
