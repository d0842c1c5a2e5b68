/*
 * Runs one HTTP exchange per enviar. After the online and running checks, startComm turns
 * objetoEnvio into parametrosEntrada through prepareToSend, shows the wait dialog and calls
 * doPost. OkHttp answers on its own thread, where entregar parses the body with the subclass's
 * prepareToReceive. entregar then posts to the main thread, which clears running, hides the
 * dialog, shows any message and calls the ICallback.
 */
package br.com.pelrenia.taxi.drivermachine.servico.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.exceptions.RestNetworkExceptions.RestNetworkException;
import br.com.pelrenia.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.pelrenia.taxi.drivermachine.util.CrashUtil;
import br.com.pelrenia.taxi.drivermachine.util.ManagerUtil;
import br.com.pelrenia.taxi.drivermachine.util.Util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.IOException;
import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Base of every service: sends the object given to enviar as JSON to the API (url is a path under
 * Util.getURL, or a whole address when urlCompleta) and hands the answer, turned into the service's
 * object by prepareToReceive, to the callback on the main thread. The error is null on success;
 * on failure it is the server's message, with no object.
 */
public abstract class CoreCommJ {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * Shared by all services; getCliente derives a client from it per request, and that client
     * keeps these 30-second timeouts and this connection pool.
     */
    private static final OkHttpClient CLIENTE_BASE = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private static final AsyncHttpClient CLIENTE_BINARIO = new AsyncHttpClient();

    protected final Context ctx;
    protected final BaseCallback callback;
    protected final String url;
    protected final boolean urlCompleta;
    protected final Gson gson = new Gson();
    /**
     * Set in startComm and cleared only on the main thread in entregar; while it is true enviar
     * refuses, so one instance carries one request at a time.
     */
    protected boolean running;
    protected ResponseHandlerInterface responseHandler;
    /**
     * Whatever prepareToSend returned: a JSON string for doPost, or RequestParams for doGet.
     */
    protected Object parametrosEntrada;
    protected Object objetoEnvio;

    private boolean showProgress = true;
    private boolean showErrorMessage = true;
    private boolean progressCancelable = false;
    private ProgressDialog progressDialog;
    /**
     * Every UI step and callback is posted here so that it runs on the main thread, even though
     * OkHttp calls back on its own threads.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public CoreCommJ(Context ctx, BaseCallback callback, String url, boolean urlCompleta) {
        this.ctx = ctx;
        this.callback = callback;
        this.url = url;
        this.urlCompleta = urlCompleta;
    }

    /**
     * Sends the object; false when nothing went out (offline, or a request of this service is
     * still running).
     */
    public boolean enviar(Object obj) {
        if (running || !ManagerUtil.isDeviceOnline(ctx)) {
            return false;
        }
        objetoEnvio = obj;
        startComm();
        return true;
    }

    public boolean enviar() {
        return enviar(new br.com.pelrenia.taxi.drivermachine.obj.DefaultObj());
    }

    protected void startComm() {
        // Set before progress, whose posted task shows the dialog only while running is true.
        running = true;
        parametrosEntrada = prepareToSend();
        progress();
        doPost();
    }

    /**
     * The JSON of the object given to enviar.
     */
    protected Object prepareToSend() {
        return gson.toJson(objetoEnvio);
    }

    protected abstract Serializable prepareToReceive(String resposta);

    protected int getRetryCounter() {
        return 3;
    }

    protected String getEndereco() {
        // Example: with urlCompleta false and url "taxi/posicao", the address is Util.getURL(ctx)
        // followed by "taxi/posicao".
        return urlCompleta ? url : Util.getURL(ctx) + url;
    }

    /**
     * The session token sent with the request while it is enabled.
     */
    protected String getSessionToken() {
        TaxiSetupObj taxiObj = TaxiSetupObj.carregar(ctx);
        return taxiObj.isEnableSessionToken() ? taxiObj.getSessionToken() : null;
    }

    protected OkHttpClient getCliente() {
        // Built anew for each request on top of CLIENTE_BASE, with the three interceptors added in
        // this order; the retry interceptor gets this service's getRetryCounter.
        return CLIENTE_BASE.newBuilder()
                .addInterceptor(new TimeoutQueuedRequestsInterceptor())
                .addInterceptor(new RetryOnFailureInterceptor(true, getRetryCounter()))
                .addInterceptor(new RestErrorInterceptor())
                .build();
    }

    protected void doPost() {
        // Every POST carries rc=0 in the query string; HttpUrl.get throws IllegalArgumentException
        // when the address is not a valid http or https URL.
        HttpUrl endereco = HttpUrl.get(getEndereco()).newBuilder().addQueryParameter("rc", "0").build();
        Request.Builder request = new Request.Builder().url(endereco)
                .post(RequestBody.create(String.valueOf(parametrosEntrada), JSON))
                .tag(System.currentTimeMillis());
        String sessionToken = getSessionToken();
        if (sessionToken != null) {
            request.addHeader("X-Session-Token", sessionToken);
        }
        getCliente().newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any response that reaches here counts as a success: the error is null, and a
                // missing body gives the callback a null error and a null object.
                String corpo = response.body() != null ? response.body().string() : null;
                entregar(null, corpo);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                CrashUtil.log(getClass().getSimpleName() + ": " + e.getMessage());
                // Only a RestNetworkException carries a server body to take the message from; any
                // other failure falls back to the generic text.
                String corpo = e instanceof RestNetworkException ? ((RestNetworkException) e).getBody() : null;
                // A timed-out request whose callback also implements ICallbackIncompletePost gets
                // onIncompletePost first and then the ordinary error callback, since handler runs
                // its posts in order.
                if (e instanceof SocketTimeoutException && callback instanceof ICallbackIncompletePost) {
                    handler.post(() -> ((ICallbackIncompletePost) callback).onIncompletePost(e));
                }
                entregar(mensagemErro(corpo), null);
            }
        });
    }

    /**
     * The "message" of the server's JSON answer, or the communication failure text.
     */
    private String mensagemErro(String corpo) {
        // Example: a body {"message":"x"} gives "x". A null body, non-JSON text or a JSON array
        // throws a RuntimeException caught below, and like a missing or null message it ends in
        // the generic text.
        try {
            JsonObject json = JsonParser.parseString(corpo).getAsJsonObject();
            if (json.has("message") && !json.get("message").isJsonNull()) {
                return json.get("message").getAsString();
            }
        } catch (RuntimeException e) {
            // not a JSON answer
        }
        return ctx.getString(R.string.erroComunicacao);
    }

    /**
     * Runs on the OkHttp thread, so the subclass parses off the main thread; a parse failure is
     * logged and replaces the delivery with the generic error and a null object.
     */
    private void entregar(String erro, String corpo) {
        Serializable resultado = null;
        if (corpo != null) {
            try {
                resultado = prepareToReceive(corpo);
            } catch (RuntimeException e) {
                CrashUtil.logException(e);
                erro = ctx.getString(R.string.erroComunicacao);
            }
        }
        final String msgErro = erro;
        final Serializable objResultado = resultado;
        handler.post(() -> {
            // Cleared before the callback, so the callback may call enviar again on this same
            // instance.
            running = false;
            hideProgress();
            // The message needs an Activity context that is still running; a service built with
            // another Context reports only through the callback.
            if (msgErro != null && showErrorMessage && ctx instanceof Activity && Util.isRunning(ctx)) {
                Util.showMessageAviso(ctx, msgErro);
            }
            // A null callback, or one that is only a BaseCallback, receives nothing.
            if (callback instanceof ICallback) {
                ((ICallback) callback).callback(msgErro, objResultado);
            }
        });
    }

    /**
     * A GET through the binary client, with responseHandler (ImageCoreCommJ).
     */
    protected void doGet() {
        RequestParams params = parametrosEntrada instanceof RequestParams ? (RequestParams) parametrosEntrada : null;
        // Writes a 30000 ms timeout and this service's retry count onto the shared static client
        // before each GET, so they hold for every binary request after it.
        CLIENTE_BINARIO.setMaxRetriesAndTimeout(getRetryCounter(), 30000);
        CLIENTE_BINARIO.get(ctx, getEndereco(), params, responseHandler);
    }

    public void progress() {
        // The posted task checks running again and skips when progressDialog is already set, so at
        // most one dialog is shown per instance.
        if (!showProgress || !(ctx instanceof Activity) || ((Activity) ctx).isFinishing()) {
            return;
        }
        handler.post(() -> {
            if (running && progressDialog == null && Util.isRunning(ctx)) {
                progressDialog = ProgressDialog.show(ctx, null, ctx.getString(R.string.aguarde), true, progressCancelable);
            }
        });
    }

    public void hideProgress() {
        handler.post(() -> {
            if (progressDialog != null) {
                // progressDialog is only ever set when ctx is an Activity, so this cast holds; the
                // dismiss is skipped once the Activity is destroyed.
                if (progressDialog.isShowing() && !((Activity) ctx).isDestroyed()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        });
    }

    public boolean isRunning() {
        return running;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public void setShowErrorMessage(boolean showErrorMessage) {
        this.showErrorMessage = showErrorMessage;
    }

    /**
     * Passed to ProgressDialog.show; cancelling only closes the dialog, while the request still
     * runs and the callback still fires.
     */
    public void setProgressCancelable(boolean progressCancelable) {
        this.progressCancelable = progressCancelable;
    }
}
