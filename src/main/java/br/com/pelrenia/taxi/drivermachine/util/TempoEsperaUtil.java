/*
 * Stores the current time in milliseconds under one key of the default shared preferences,
 * overwriting any earlier value on every call.
 */
package br.com.pelrenia.taxi.drivermachine.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Remembers when the sign-up was sent, from which the wait for its approval is counted.
 */
public class TempoEsperaUtil {

    private static final String CHAVE = "cadastro_enviado_em";

    public static void setTempoEspera(Context ctx) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putLong(CHAVE, System.currentTimeMillis()).apply();
    }
}
