/*
 * Runs once per alarm on the IntentService worker thread. It reads the latest GPS fix, hands it to
 * one of two senders, then re-arms the alarm, which keeps the sends going as a chain for as long
 * as the login lasts.
 */
package br.com.pelrenia.taxi.drivermachine.servico;

import android.app.IntentService;
import android.content.Intent;

import br.com.pelrenia.taxi.drivermachine.gps.GPSDataObj;
import br.com.pelrenia.taxi.drivermachine.obj.GCM.ControlPollingService;
import br.com.pelrenia.taxi.drivermachine.obj.GCM.MessageController;
import br.com.pelrenia.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.pelrenia.taxi.drivermachine.servico.core.WSManager;
import br.com.pelrenia.taxi.drivermachine.util.location.LocationGooglePlayRetriever;

/**
 * Sends the current position, over the websocket when it is on and connected, by REST otherwise,
 * then schedules the next send while the driver is logged in.
 */
public class EnviarPosicaoIntentService extends IntentService {

    public EnviarPosicaoIntentService() {
        super("EnviarPosicaoIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        WSManager wsManager = WSManager.getInstance(this);
        GPSDataObj gps = LocationGooglePlayRetriever.getInstance(this).getCurrentGPSData();
        // Without a fix nothing is sent, yet the alarm below is still re-armed, so the next run
        // tries again.
        if (gps != null) {
            // Both the setting and a started websocket are needed; either one missing sends
            // through the polling service instead.
            if (ConfiguracaoTaxistaSetupObj.carregar(this).isUsarWebsocket(this) && wsManager.getWsIsStarted()) {
                wsManager.notifyNewPosition(gps);
            } else {
                ControlPollingService pollingService = MessageController.getInstance(this).getPollingService();
                // With no polling service, this run sends nothing.
                if (pollingService != null) {
                    pollingService.getTaxiPosicaoService().setContingencia(false);
                    pollingService.getTaxiPosicaoService().execute();
                }
            }
        }
        // When logged out, no new alarm is set, which ends the chain until something arms it
        // again.
        if (TaxiSetupObj.carregar(this).getLogado()) {
            wsManager.iniciarAlarmePosicao(wsManager.getIntervaloEnvioPosicao());
        }
    }
}
