/*
 * Loads the saved driver session for any broadcast it receives and, only when the session is
 * marked logged in, calls MessageController's iniciarServicos; otherwise it does nothing.
 */
package br.com.pelrenia.taxi.drivermachine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.pelrenia.taxi.drivermachine.obj.GCM.MessageController;
import br.com.pelrenia.taxi.drivermachine.obj.shared.TaxiSetupObj;

public class BootStartUpReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        TaxiSetupObj taxiObj = TaxiSetupObj.carregar(context);
        if(taxiObj.getLogado()) {
            MessageController mc = MessageController.getInstance(context);
            mc.iniciarServicos();
        }
    }
}
