/*
 * Reads the request tag as the enqueue time in milliseconds when it is a Long and compares it with
 * the current clock. Only polling paths are stopped, by failing the call before it reaches the
 * network. Requests without a Long tag, and all other paths, always proceed.
 */
package br.com.pelrenia.taxi.drivermachine.servico.core;

import br.com.pelrenia.taxi.drivermachine.util.CrashUtil;

import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Checa o tempo desde o enfileiramento para processamento do request. Caso o tempo limite da fila tenha sido excedido
 * em um request de polling, é lançada uma ConnectTimeoutException para que esta requisição seja abortada.
 */
public class TimeoutQueuedRequestsInterceptor implements Interceptor {

    private static final int DEFAULT_QUEUE_TIMEOUT_MILLIS = 30 * 1000;

    private long queueTimeoutMillis;

    public TimeoutQueuedRequestsInterceptor() {
        this.queueTimeoutMillis = DEFAULT_QUEUE_TIMEOUT_MILLIS;
    }

    public TimeoutQueuedRequestsInterceptor(final long queueTimeoutMillis) {
        this.queueTimeoutMillis = queueTimeoutMillis;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Object reqTag = request.tag();
        if (reqTag instanceof Long) {
            long queuedTimeMillis = (long) reqTag;
            // With the default 30000 ms, a request tagged at 1000 is blocked once the clock passes
            // 31000.
            if (queueTimeoutMillis + queuedTimeMillis < System.currentTimeMillis()){
                if (isPollingRequest(request)) {
                    // The delay is logged in whole seconds, rounded down.
                    CrashUtil.log("TimeoutQueuedRequestsInterceptor: Request bloqueado por atraso superior ao permitido ("
                            + Math.floor((System.currentTimeMillis() - queuedTimeMillis) / 1000f) + ") - " + request.url());
                    // ConnectTimeoutException is an IOException, so callers see the blocked
                    // request as a network failure.
                    throw new ConnectTimeoutException();
                }
            }
        }
        return chain.proceed(request);
    }

    /**
     * The match is by substring on the encoded path, so any path that contains one of these
     * segments counts as polling.
     */
    private boolean isPollingRequest(Request req) {
        String path = req.url().encodedPath();
        return (path.contains("taxi/posicao") ||
                path.contains("solicitacao30/status") ||
                path.contains("taxi/status") ||
                path.contains("solicitacao/enviarDadosPendentes") ||
                path.contains("solicitacao20/listaDisponiveis"));
    }
}
