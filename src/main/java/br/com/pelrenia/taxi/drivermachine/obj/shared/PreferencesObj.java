/*
 * Keeps the driver's sound, theme and power-save popup choices as one SharedObj record.
 * getInstance returns the shared cached object and attaches the application context, so each
 * setter can save at once through salvar.
 */
package br.com.pelrenia.taxi.drivermachine.obj.shared;

import android.content.Context;
import android.content.res.Configuration;

/**
 * The driver's choices on this phone.
 */
public class PreferencesObj extends SharedObj {

    /**
     * Transient, so Gson neither writes nor reads it; getInstance sets it on every call, and it
     * must be set before any method that saves runs.
     */
    private transient Context ctx;
    private boolean pacoteSomNewPresence;
    /**
     * Starts as undefined, so a fresh record follows the system theme until a choice is stored.
     */
    private int tema = Configuration.UI_MODE_NIGHT_UNDEFINED;
    private boolean powerSaveModePopupWasShowed;
    private boolean showPowerSaveModePopup;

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

    /**
     * The uiMode of the theme the driver chose; any other value than night yes or no follows the
     * system.
     */
    public int getTema() {
        return tema;
    }

    public void setPowerSaveModePopupWasShowedPref(boolean powerSaveModePopupWasShowed) {
        this.powerSaveModePopupWasShowed = powerSaveModePopupWasShowed;
        salvar(ctx);
    }

    public void setShowPowerSaveModePopupPref(boolean showPowerSaveModePopup) {
        this.showPowerSaveModePopup = showPowerSaveModePopup;
        salvar(ctx);
    }
}
