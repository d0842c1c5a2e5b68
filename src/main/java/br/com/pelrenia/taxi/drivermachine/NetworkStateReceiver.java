/*
 * A broadcast receiver that forwards each connectivity broadcast to one screen as a single online
 * flag, computed by ManagerUtil when the broadcast arrives.
 */
package br.com.pelrenia.taxi.drivermachine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.pelrenia.taxi.drivermachine.obj.GCM.INetworkStatusChangeReceiver;
import br.com.pelrenia.taxi.drivermachine.util.ManagerUtil;

/**
 * Tells the screen that registered it whether the device is online after each connectivity
 * change.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    private final INetworkStatusChangeReceiver tela;

    public NetworkStateReceiver(INetworkStatusChangeReceiver tela) {
        this.tela = tela;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The flag is read fresh on each broadcast rather than taken from the intent's extras.
        tela.networkStatusChangeCallback(ManagerUtil.isDeviceOnline(context));
    }
}
