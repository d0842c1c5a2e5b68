/*
 * Reads Android's power-save flag and forwards its changes to one callback at a time. The receiver
 * and the context it was registered on sit in static fields, so a later start call can unregister
 * the earlier receiver before adding its own.
 */
package br.com.pelrenia.taxi.drivermachine.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import br.com.pelrenia.taxi.drivermachine.servico.core.ICallback;

/**
 * The device's power-save mode.
 */
public class PowerManagerUtil {

    public static boolean isPowerSaveMode(Context ctx) {
        PowerManager powerManager = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager counts as not saving power.
        return powerManager != null && powerManager.isPowerSaveMode();
    }

    private static BroadcastReceiver receiver;
    private static Context registradoEm;

    /**
     * Calls the callback with the new mode ("ligado" or "desligado") on each power-save change.
     * Only the latest callback stays registered.
     */
    public static synchronized void startPowerSaveModeChangeReceiver(Context ctx, ICallback callback) {
        // The application context is the same object on every call, which lets the identity check
        // below recognise the earlier registration.
        Context app = ctx.getApplicationContext();
        if (receiver != null && registradoEm == app) {
            app.unregisterReceiver(receiver);
        }
        registradoEm = app;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The mode is read afresh rather than from the intent; the callback's second
                // argument is always null.
                callback.callback(isPowerSaveMode(context) ? "ligado" : "desligado", null);
            }
        };
        app.registerReceiver(receiver, new IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
    }
}
