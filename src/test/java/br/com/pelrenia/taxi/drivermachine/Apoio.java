package br.com.pelrenia.taxi.drivermachine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import br.com.pelrenia.taxi.drivermachine.servidor.ServidorStandIn;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the server stand-in on a free local port, waiting for the main thread, and
 * reading the dialog shown.
 */
public class Apoio {

    /** Starts the stand-in and points the app's base-URL setting at it. */
    public static ServidorStandIn iniciarServidor(Context ctx) throws Exception {
        ServidorStandIn servidor = new ServidorStandIn();
        String url = servidor.iniciar(0);
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("url_api", url).commit();
        return servidor;
    }

    /** Runs the main thread until the condition holds (10 s at most). */
    public static void esperar(BooleanSupplier condicao) throws InterruptedException {
        long limite = System.currentTimeMillis() + 10000;
        while (!condicao.getAsBoolean() && System.currentTimeMillis() < limite) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("a condição não foi atingida", condicao.getAsBoolean());
    }

    /** The message of the latest dialog still showing, or null. */
    public static String mensagemDialogo() {
        Dialog dialogo = ShadowDialog.getLatestDialog();
        if (dialogo == null || !dialogo.isShowing()) {
            return null;
        }
        TextView mensagem = dialogo.findViewById(android.R.id.message);
        return mensagem == null ? null : mensagem.getText().toString();
    }

    /** Clears a process-wide singleton, as a new process would have it. */
    public static void limparSingleton(Class<?> classe, String campo) throws Exception {
        Field field = classe.getDeclaredField(campo);
        field.setAccessible(true);
        field.set(null, null);
    }
}
