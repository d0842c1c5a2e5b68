package br.com.pelrenia.taxi.drivermachine.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.pelrenia.taxi.drivermachine.Apoio;
import br.com.pelrenia.taxi.drivermachine.ChooseActivity;
import br.com.pelrenia.taxi.drivermachine.servidor.ServidorStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The host's part of a start (Robolectric stands in for the phone): starts the server stand-in on
 * a free local port, points the app's base-URL setting at it, starts the app's process as Android
 * does (its content providers, then the services they start), opens ChooseActivity from the
 * launcher intent, follows the screens it opens, then prints the screen reached with its visible
 * texts and saves a picture of it to target/tela.png. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IniciarApp {

    @Test
    public void iniciar() throws Exception {
        ServidorStandIn servidor = new ServidorStandIn();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("url_api", servidor.iniciar(0)).commit();
        Apoio.iniciarProcesso(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), ChooseActivity.class);
        Activity tela = null;
        for (int i = 0; intent != null && i < 10; i++) {
            tela = Robolectric.buildActivity(shadowOf(intent).getIntentClass().asSubclass(Activity.class), intent)
                    .setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(tela).getNextStartedActivity();
        }
        View raiz = tela.getWindow().getDecorView();
        System.out.println("Tela: " + tela.getClass().getName());
        imprimirTextos(raiz);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(raiz.getWidth(), 1), Math.max(raiz.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/tela.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Imagem: target/tela.png");
    }

    private static void imprimirTextos(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView texto = (TextView) view;
            String valor = texto.getText().length() > 0 ? texto.getText().toString() : "(" + texto.getHint() + ")";
            System.out.println("  " + view.getClass().getSimpleName() + ": " + valor);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                imprimirTextos(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
