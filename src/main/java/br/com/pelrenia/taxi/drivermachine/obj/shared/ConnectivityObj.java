/*
 * Caches, in one process-wide instance, whether ManagerUtil reported the device online, and
 * refreshes that value only on request.
 */
package br.com.pelrenia.taxi.drivermachine.obj.shared;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.util.ManagerUtil;

/**
 * Whether the device was online when last checked.
 */
public class ConnectivityObj {

    private static ConnectivityObj instance;
    private boolean conectado;

    /**
     * The shared state, checked again when atualizar is true.
     */
    public static synchronized ConnectivityObj getInstance(Context ctx, boolean atualizar) {
        // Being synchronized, only one thread can create the instance. The first call always
        // checks, whatever atualizar says: getInstance(ctx, false) on a fresh start still asks
        // ManagerUtil, while later calls with false return the cached value untouched.
        if (instance == null) {
            instance = new ConnectivityObj();
            atualizar = true;
        }
        if (atualizar) {
            instance.conectado = ManagerUtil.isDeviceOnline(ctx);
        }
        return instance;
    }
}
