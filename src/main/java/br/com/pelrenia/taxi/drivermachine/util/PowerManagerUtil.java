package br.com.pelrenia.taxi.drivermachine.util;

import android.content.Context;
import android.os.PowerManager;

/**
 * The device's power-save mode.
 */
public class PowerManagerUtil {

    public static boolean isPowerSaveMode(Context ctx) {
        PowerManager powerManager = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isPowerSaveMode();
    }
}
