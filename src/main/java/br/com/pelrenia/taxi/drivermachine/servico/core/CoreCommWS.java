/*
 * Keeps one app-wide WebSocket to the server and sends JSON messages over it. Starts, closes and
 * backoff reconnects are all posted to one background HandlerThread, so they run in order on that
 * thread, and each start and close waits 500 ms there. A reconnect is scheduled by the failure
 * callback given to the shared WSListener, and it reads the token and server URL fresh from
 * storage. Each message sent gets a metrics block with a send time and a sequence number that
 * SharedPreferences keeps across restarts.
 */
package br.com.pelrenia.taxi.drivermachine.servico.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;

import br.com.pelrenia.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.pelrenia.taxi.drivermachine.util.CrashUtil;
import br.com.pelrenia.taxi.drivermachine.util.Util;

import com.google.gson.JsonObject;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

public class CoreCommWS {

    protected Context ctx;
    private static CoreCommWS instance = null;


    /**
     * Keys of the metrics block added to each sent message, and the preference that persists its
     * sequence number.
     */
    private static final String WS_METRICS_KEY = "wsc_mt";
    private static final String WS_METRICS_SEQUENTIAL_KEY = "seq";
    private static final String WS_METRICS_TIMESTAMP_KEY = "ts_snd";
    private static final String WS_METRICS_SEQUENTIAL_PREF = "pref_ws_metrics_seq";



    protected Request wsrequest;

    protected OkHttpClient httpclient;
    protected WSListener wsListener;
    private WebSocket wsclient;
    /**
     * Set to true once a socket has been requested, not when its handshake completes. Cleared on
     * close, on failure, or when the start input is unusable.
     */
    private boolean wsIsStarted;

    private TaxiSetupObj taxiObj;

    private static final int CLOSING_NORMALLY_CODE = 1000;
    private static final int CLOSING_ON_FAILURE_CODE = 1002;
    private static final long ONE_SECOND = 1000L;

    /**
     * Static backoff exponent shared by all reconnects. Each failure raises it by one up to
     * MAXIMUM_RETRIES, and only restartFailureEventsCount resets it.
     */
    private static int failureEvents = 0;
    /**
     * Next sequence number held in memory. 0 means reload from preferences, which also happens
     * right after wraparound.
     */
    private static int wsMetricsSequential = 0;

    /**
     * Both handlers below share this thread's looper, so starts, closes and reconnects never run
     * at the same time.
     */
    private final HandlerThread connectionHandlerThread = new HandlerThread("HandlerThread");
    private Handler connectionHandler;
    private Handler reconnectHandler;

    private static final int MAXIMUM_RETRIES = 6;


    /**
     * Creates the single instance lazily. Only the context from the first call is used.
     */
    public static synchronized CoreCommWS getInstance(Context ctx) {

        if (instance == null) {
            instance = new CoreCommWS(ctx);
        }

        return instance;
    }


    /**
     * The thread must be started before the handlers take its looper, because getLooper() on a
     * thread that is not running gives null. taxiObj is loaded only here, so the session token
     * sent later comes from this snapshot.
     */
    public CoreCommWS(Context ctx) {
        connectionHandlerThread.start();
        this.connectionHandler = new Handler(connectionHandlerThread.getLooper());
        this.reconnectHandler = new Handler(connectionHandlerThread.getLooper());
        this.ctx = ctx.getApplicationContext();
        this.taxiObj = TaxiSetupObj.carregar(ctx);
    }


    /**
     * The real work is posted 500 ms later on the connection thread. An empty jwt or server URL,
     * or a URL OkHttp cannot parse, only logs and clears wsIsStarted.
     */
    public void startWSConnection(final String jwt, final String serverUrl) {
        // This start takes the place of a backoff reconnect still waiting, so only one socket opens.
        reconnectHandler.removeCallbacksAndMessages(null);
        connectionHandler.postDelayed(() -> {
            final String logTag = getClass().getSimpleName();
            boolean filledJwt = !Util.ehVazio(jwt);
            boolean filledServerUrl = !Util.ehVazio(serverUrl);

            if (!filledJwt || !filledServerUrl) {
                wsIsStarted = false;
                // A present jwt is masked as ***; only an empty one is logged as it is.
                CrashUtil.log(logTag + ": Erro ao tentar conectar no websocket, jwt: " + (filledJwt ? "***" : jwt) + " serverUrl: " + serverUrl);
                return;
            }

            if (httpclient == null) {
                httpclient = new OkHttpClient();
            }

            HttpUrl url = HttpUrl.parse(serverUrl);

            if (url == null) {
                wsIsStarted = false;
                CrashUtil.log(logTag + ": Erro ao tentar conectar no websocket, não foi possível interpretar a url do servidor.");
                return;
            }

            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme(url.scheme())
                    .host(url.host())
                    .port(url.port())
                    .addPathSegment("ws")
                    .addPathSegment(jwt)
                    .build();

            // The X-Session-Token header is added only when taxiObj holds a token.
            if (taxiObj.getSessionToken() != null)
                wsrequest = new Request.Builder()
                        .url(httpUrl)
                        .addHeader("X-Session-Token", taxiObj.getSessionToken())
                        .build();
            else
                wsrequest = new Request.Builder()
                        .url(httpUrl)
                        .build();

            // The listener is built once and reused for every later socket, so this one failure
            // callback serves all reconnects.
            if (wsListener == null) {
                wsListener = new WSListener(ctx, () -> {
                    CrashUtil.setInt("failureEvents", failureEvents);
                    CrashUtil.logException(new Exception("CoreCommWS :: Connection closed after error. Trying to reconnect."));
                    wsclient.close(CLOSING_ON_FAILURE_CODE, "CoreCommWS :: Connection closed after error. Trying to reconnect.");
                    wsIsStarted = false;

                    // failureEvents is raised before use while it is below 6, so the waits run 2,
                    // 4, 8, 16, 32 and 64 s, then stay at 64 s (2^6 × 1000 ms).
                    long timeout = (long) (Math.pow(2, failureEvents += failureEvents < MAXIMUM_RETRIES ? 1 : 0) * ONE_SECOND);

                    // The reconnect reloads the API token and server URL from storage, so changed
                    // settings take effect.
                    reconnectHandler.postDelayed(() -> {
                        startWSConnection(
                                taxiObj.getApiToken(),
                                ConfiguracaoTaxistaSetupObj.carregar(ctx).getWebsocketServerUrl());
                    }, timeout);
                });
            }

            // newWebSocket returns at once and connects in the background, so wsIsStarted below
            // means a socket was requested, not that it is open.
            wsclient = httpclient.newWebSocket(wsrequest, wsListener);
            httpclient.connectionPool().evictAll();
            wsIsStarted = true;
        }, 500);
    }

    /**
     * Puts the backoff exponent back to 0, so the next failure waits 2 s again.
     */
    public static void restartFailureEventsCount() {
        failureEvents = 0;
    }

    /**
     * The close is deferred 500 ms on the connection thread, but wsIsStarted drops right away. A
     * backoff reconnect still waiting is dropped.
     */
    public void wsCloseConnection() {
        reconnectHandler.removeCallbacksAndMessages(null);
        if (wsclient != null) {
            connectionHandler.postDelayed(() -> {
                wsclient.close(CLOSING_NORMALLY_CODE, "Closing ws connection.");
                httpclient.connectionPool().evictAll();
            }, 500);
        }

        wsIsStarted = false;
    }

    /**
     * Persists the next sequence number. At 65535 it wraps: memory and preference both become 0,
     * so the numbers sent run from 0 to 65534.
     */
    private void updateSequential(SharedPreferences preferences, int currentSequential) {
        SharedPreferences.Editor prefEditor = preferences.edit();

        if (currentSequential < 65535) {
            prefEditor.putInt(WS_METRICS_SEQUENTIAL_PREF, currentSequential);
        } else {
            wsMetricsSequential = 0;
            prefEditor.putInt(WS_METRICS_SEQUENTIAL_PREF, wsMetricsSequential);
        }

        prefEditor.apply();
    }

    /**
     * Adds a wsc_mt object with the current time and this message's sequence number, then advances
     * and stores the counter. A counter of 0 is first reloaded from preferences; for example,
     * after a restart with 41 stored, the message carries 41 and 42 is saved.
     */
    private void addWsMetricsToPayload(JsonObject content) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

        if (wsMetricsSequential == 0)
            wsMetricsSequential = prefs.getInt(WS_METRICS_SEQUENTIAL_PREF, 0);

        final JsonObject wsMetricsJson = new JsonObject();
        wsMetricsJson.addProperty(WS_METRICS_TIMESTAMP_KEY, System.currentTimeMillis());
        wsMetricsJson.addProperty(WS_METRICS_SEQUENTIAL_KEY, wsMetricsSequential);

        updateSequential(prefs, ++wsMetricsSequential);

        content.add(WS_METRICS_KEY, wsMetricsJson);
    }

    /**
     * Returns true only when a client exists and OkHttp accepts the text. The content object gets
     * the metrics block even when send then returns false. A null client is logged and the result
     * is false.
     */
    public boolean enviar(JsonObject content) {
        boolean enviado = false;

        if (wsclient != null) {
            addWsMetricsToPayload(content);

            enviado = wsclient.send(content.toString());
        } else {
            CrashUtil.logException(new Exception(getClass().getSimpleName() + ": Trying to send message from null client."));
        }

        return enviado;
    }

    /**
     * wsCloseConnection posts its close before the new start is posted, and both wait 500 ms on
     * the same looper. So the old socket is closed before wsclient is replaced.
     */
    public void restoreConnection() {
        if (wsIsStarted)
            wsCloseConnection();
        startWSConnection(
                taxiObj.getApiToken(),
                ConfiguracaoTaxistaSetupObj.carregar(ctx).getWebsocketServerUrl());
    }

    public boolean getWsIsStarted() {
        return wsIsStarted;
    }
}
