/*
 * Links the OkHttp websocket events to the app. Incoming text goes to WSManager, a successful open
 * resets the failure count and starts position sending, and a failure is passed to the callback
 * given at construction.
 */
package br.com.pelrenia.taxi.drivermachine.servico.core;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.util.CrashUtil;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class WSListener extends WebSocketListener {

    protected final Context ctx;
    private final IBasicCallback onFailureCallback;

    public WSListener(Context context, IBasicCallback onFailureCallback) {
        this.ctx = context;
        this.onFailureCallback = onFailureCallback;
    }


    @Override
    public void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);

        WSManager.getInstance(ctx).receiveMessage(text);
        CrashUtil.log("Message received from ws server: "+text);
    }


    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);

        // The open clears the static failure count in CoreCommWS, so failures after a good
        // connection are counted from zero again.
        CoreCommWS.restartFailureEventsCount();

        CrashUtil.log("WSListener :: Connected. Message from server: "+response.message());
        CrashUtil.log("WSListener :: Starting Position delayed Runnable");
        // A delay of 0 starts the position runnable right after connecting.
        WSManager.getInstance(ctx).iniciarAlarmePosicao(0);  //agenda o envio da posicao por meio de um runnable
    }


    @Override
    public void onFailure(WebSocket webSocket, Throwable exc, Response response) {
        super.onFailure(webSocket, exc, response);

        CrashUtil.log(getClass().getSimpleName() + ": " + exc.getMessage());
        // The callback runs on every failure; nothing in this class tries to reconnect.
        onFailureCallback.callback();
    }
}
