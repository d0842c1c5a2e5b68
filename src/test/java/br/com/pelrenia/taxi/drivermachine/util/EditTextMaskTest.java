/*
 * Exercises small input widgets under Robolectric: the currency mask on an EditText for typed and
 * pasted digits, a CustomButton whose text is hidden and shown again, and NoSkipSeekBar, which
 * must ignore taps on its track. Each test builds its own Activity, so no view state carries from
 * one test to the next.
 */
package br.com.pelrenia.taxi.drivermachine.util;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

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
        // Each character goes in at the current selection end, as typing would, so the test also
        // relies on the mask leaving the cursor after its reformatted text.
        edit.addTextChangedListener(EditTextMask.insert(edit, 2));
        for (char c : "123456a".toCharArray()) {
            edit.getText().insert(edit.getSelectionEnd(), String.valueOf(c));
        }
        // The trailing 'a' is dropped, and the six digits 123456 read as 1.234,56: two decimals
        // after a comma and a dot between groups of three integer digits.
        assertEquals("1.234,56", edit.getText().toString());
        // unmask turns the display back into a plain decimal number with a dot and no thousands
        // separators.
        assertEquals("1234.56", EditTextMask.unmask(edit.getText().toString()));
    }

    @Test
    public void numeroLongoColadoNoValorFicaNoLimite() {
        Activity tela = Robolectric.buildActivity(Activity.class).setup().get();
        EditText edit = new EditText(tela);
        edit.setId(R.id.edtSenha);
        // The view is attached to the activity's window, which the isShown check below confirms,
        // before the paste is sent through its context-menu handler.
        tela.setContentView(edit);
        edit.addTextChangedListener(EditTextMask.insert(edit, 2));
        ((ClipboardManager) tela.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("valor", "12345678901234567890"));
        edit.onTextContextMenuItem(android.R.id.paste);
        assertTrue(edit.isShown());
        // Of the twenty pasted digits, only the first eleven, 12345678901, are kept: nine integer
        // digits and two decimals.
        assertEquals("123.456.789,01", edit.getText().toString());
    }

    @Test
    public void botaoCriadoNoCodigoMostraOTextoDeNovo() {
        Activity tela = Robolectric.buildActivity(Activity.class).setup().get();
        CustomButton botao = new CustomButton(tela);
        tela.setContentView(botao);
        botao.setText("R$ 25,00");
        // Hiding and then showing again must restore both the visibility and the full opacity of
        // the inner text view; alpha 255 below means fully opaque.
        botao.esconderText(true);
        botao.esconderText(false);
        TextView texto = botao.findViewById(R.id.txtText);
        assertTrue(texto.isShown());
        assertEquals("R$ 25,00", texto.getText().toString());
        assertEquals(255, Color.alpha(texto.getCurrentTextColor()));
    }

    private static void tocar(NoSkipSeekBar barra, int acao, float x) {
        long t = SystemClock.uptimeMillis();
        // y 25 is the vertical middle of the 50 px bar laid out below.
        barra.dispatchTouchEvent(MotionEvent.obtain(t, t, acao, x, 25, 0));
    }

    @Test
    public void seekBarSoAndaArrastandoOPolegar() {
        NoSkipSeekBar barra = new NoSkipSeekBar(Robolectric.buildActivity(Activity.class).setup().get());
        // The bar is measured and laid out by hand at 500 by 50 px, so its thumb and track have
        // real bounds without a layout pass from the window.
        barra.measure(makeMeasureSpec(500, EXACTLY), makeMeasureSpec(50, EXACTLY));
        barra.layout(0, 0, 500, 50);

        // A tap on the track leaves it at 0; a drag from the thumb to the middle moves it there.
        tocar(barra, MotionEvent.ACTION_DOWN, 400);
        // A tap at 400 px, well away from the thumb at progress 0, must leave the progress
        // unchanged.
        tocar(barra, MotionEvent.ACTION_UP, 400);
        assertEquals(0, barra.getProgress());

        // The drag starts on the thumb's own centre, which is what lets the move count.
        float x = barra.getSeekBarThumb().getBounds().centerX();
        tocar(barra, MotionEvent.ACTION_DOWN, x);
        tocar(barra, MotionEvent.ACTION_MOVE, 250);
        tocar(barra, MotionEvent.ACTION_UP, 250);
        // x 250 is the middle of 500 px, so progress should be about 50 of the default maximum of
        // 100. The slack of 5 allows for the track's padding.
        assertEquals(50, barra.getProgress(), 5);
    }
}
