package br.com.pelrenia.taxi.drivermachine.util;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import br.com.pelrenia.taxi.drivermachine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditTextMaskTest {

    @Test
    public void valorDigitadoViraMoeda() {
        EditText edit = new EditText(Robolectric.buildActivity(Activity.class).setup().get());
        // The mask keys its guard tag by the view id, which must be an app resource id.
        edit.setId(R.id.edtSenha);
        edit.addTextChangedListener(EditTextMask.insert(edit, 2));
        for (char c : "123456a".toCharArray()) {
            edit.getText().insert(edit.getSelectionEnd(), String.valueOf(c));
        }
        assertEquals("1.234,56", edit.getText().toString());
        assertEquals("1234.56", EditTextMask.unmask(edit.getText().toString()));
    }

    private static void tocar(NoSkipSeekBar barra, int acao, float x) {
        long t = SystemClock.uptimeMillis();
        barra.dispatchTouchEvent(MotionEvent.obtain(t, t, acao, x, 25, 0));
    }

    @Test
    public void seekBarSoAndaArrastandoOPolegar() {
        NoSkipSeekBar barra = new NoSkipSeekBar(Robolectric.buildActivity(Activity.class).setup().get());
        barra.measure(makeMeasureSpec(500, EXACTLY), makeMeasureSpec(50, EXACTLY));
        barra.layout(0, 0, 500, 50);

        // A tap on the track leaves it at 0; a drag from the thumb to the middle moves it there.
        tocar(barra, MotionEvent.ACTION_DOWN, 400);
        tocar(barra, MotionEvent.ACTION_UP, 400);
        assertEquals(0, barra.getProgress());

        float x = barra.getSeekBarThumb().getBounds().centerX();
        tocar(barra, MotionEvent.ACTION_DOWN, x);
        tocar(barra, MotionEvent.ACTION_MOVE, 250);
        tocar(barra, MotionEvent.ACTION_UP, 250);
        assertEquals(50, barra.getProgress(), 5);
    }
}
