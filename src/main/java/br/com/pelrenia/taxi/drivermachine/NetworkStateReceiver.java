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

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context instanceof INetworkStatusChangeReceiver) {
            ((INetworkStatusChangeReceiver) context).networkStatusChangeCallback(ManagerUtil.isDeviceOnline(context));
        }
    }
}
