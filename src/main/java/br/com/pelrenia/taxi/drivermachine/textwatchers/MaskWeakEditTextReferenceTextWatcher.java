/*
 * Applies a digit mask while typing. onTextChanged reduces the text to its digits and lays them
 * over the mask, where each '#' takes the next digit and other characters are copied. It then sets
 * the result back with the cursor at the end. That setText call re-enters onTextChanged, and
 * isUpdating makes the nested call only store the digits in old, which the next edit compares
 * against to tell growing from shrinking.
 */
package br.com.pelrenia.taxi.drivermachine.textwatchers;

import android.text.Editable;
import android.widget.EditText;

import br.com.pelrenia.taxi.drivermachine.obj.enumerator.MaskEnum;

import java.lang.ref.WeakReference;

public class MaskWeakEditTextReferenceTextWatcher extends WeakEditTextReferenceTextWatcher {
    String old = "";
    boolean isUpdating;
    private final String mask;

    public static String unmask(String s) {
        // Drops every non-digit character; "(12) 34" gives "1234".
        return s.replaceAll("[^0-9]*", "");
    }

    public MaskWeakEditTextReferenceTextWatcher(WeakReference<EditText> weakReference, String mask) {
        super(weakReference);
        this.mask = mask;
    }

    public MaskWeakEditTextReferenceTextWatcher(WeakReference<EditText> weakReference, MaskEnum mask) {
        super(weakReference);
        this.mask = mask.getMask();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        String str = MaskWeakEditTextReferenceTextWatcher.unmask(s.toString());
        String mascara = "";
        if (isUpdating) {
            old = str;
            isUpdating = false;
            return;
        }
        int i = 0;
        for (char m : mask.toCharArray()) {
            // Literals are inserted while growing or keeping the digit count. While shrinking they
            // are inserted only if digits still follow, so deleting does not leave a trailing
            // separator. For example, mask "##.###" with digits "123" typed gives "12.3".
            if (m != '#' && str.length() >= old.length() || m != '#' && str.length() < old.length() && str.length() != i) {
                mascara += m;
                continue;
            }

            // Running out of digits makes charAt throw, which ends the output at that mask
            // position; mask "(##) ####" with digits "1234" gives "(12) 34".
            try {
                mascara += str.charAt(i);
            } catch (Exception e) {
                break;
            }
            i++;
        }
        isUpdating = true;
        getWeakReference().get().setText(mascara);
        getWeakReference().get().setSelection(mascara.length());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }


}
