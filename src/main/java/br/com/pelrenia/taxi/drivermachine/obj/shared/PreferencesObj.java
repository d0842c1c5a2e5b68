package br.com.pelrenia.taxi.drivermachine.obj.shared;

import android.content.Context;

/**
 * The driver's choices on this phone.
 */
public class PreferencesObj extends SharedObj {

    private transient Context ctx;
    private boolean pacoteSomNewPresence;

    public static PreferencesObj getInstance(Context ctx) {
        PreferencesObj obj = carregar(ctx, PreferencesObj.class);
        obj.ctx = ctx.getApplicationContext();
        return obj;
    }

    public boolean isPacoteSomNewPresence() {
        return pacoteSomNewPresence;
    }

    /**
     * Back to the default sound package.
     */
    public void resetPreferencePacoteSom() {
        pacoteSomNewPresence = false;
        salvar(ctx);
    }
}
