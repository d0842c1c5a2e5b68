package br.com.pelrenia.taxi.drivermachine.util;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.servico.core.ICallback;

import java.util.Collection;

public class Util {

    private static final String TAG_CORRIDA = "LogCorrida";
    private static final String TAG_CADASTRO = "LogCadastro";

    /**
     * The API's base address: the "url_api" setting when one is stored, the app's resource otherwise.
     */
    public static String getURL(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("url_api", ctx.getString(R.string.url_api));
    }

    /**
     * Whether the context is an activity still alive, or any other context.
     */
    public static boolean isRunning(Context ctx) {
        if (ctx instanceof Activity) {
            return !((Activity) ctx).isFinishing() && !((Activity) ctx).isDestroyed();
        }
        return ctx != null;
    }

    public static boolean ehVazio(Object valor) {
        if (valor == null) {
            return true;
        }
        if (valor instanceof String) {
            return ((String) valor).trim().isEmpty();
        }
        if (valor instanceof Object[]) {
            return ((Object[]) valor).length == 0;
        }
        if (valor instanceof Collection) {
            return ((Collection<?>) valor).isEmpty();
        }
        return false;
    }

    public static void showMessageAviso(Context ctx, int resId) {
        showMessageAviso(ctx, resId, null);
    }

    public static void showMessageAviso(Context ctx, String mensagem) {
        showMessageAviso(ctx, mensagem, null);
    }

    public static void showMessageAviso(Context ctx, int resId, ICallback callback) {
        showMessageAviso(ctx, ctx.getString(resId), callback);
    }

    public static void showMessageAviso(Context ctx, String mensagem, ICallback callback) {
        Dialog.message(ctx, mensagem, callback).show();
    }

    /**
     * The log of the ride in progress goes to the device log.
     */
    public static void addDataLogCorridaAndamento(String mensagem) {
        Log.d(TAG_CORRIDA, mensagem);
    }

    /**
     * The registration log goes to the device log while a context is given.
     */
    public static void addDataLogCadastroAndamento(Context ctx, String mensagem) {
        if (ctx != null) {
            Log.d(TAG_CADASTRO, mensagem);
        }
    }

    /**
     * The string resource, formatted with the arguments given.
     */
    public static String getDynamicString(Context ctx, int resId, Object... args) {
        return ctx.getString(resId, args);
    }

    /**
     * Whether the text is made of digits only.
     */
    public static boolean ehNumeroValido(String valor) {
        return valor != null && valor.matches("[0-9]+");
    }
}
