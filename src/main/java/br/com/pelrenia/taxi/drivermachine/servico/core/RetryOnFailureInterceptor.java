/*
 * Resends a failed HTTP call through the OkHttp chain when the error is a network error on a GET,
 * or on a POST if enabled. Each retry waits a fixed pause and writes the attempt number into an
 * "rc" query parameter before calling the chain again. Any other method or error, and a failure on
 * the last attempt, end with the exception rethrown to the caller.
 */
package br.com.pelrenia.taxi.drivermachine.servico.core;

import android.os.SystemClock;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryOnFailureInterceptor implements Interceptor {

    private static final int RETRY_SLEEP_TIME_MILLIS = 2000;
    /**
     * Number of extra attempts after the first call; the default of 3 gives up to four calls in
     * total.
     */
    private int maxRetries = 3;
    private boolean retryOnPostRequest;

    public RetryOnFailureInterceptor(boolean retryOnPostRequest) {
        this.retryOnPostRequest = retryOnPostRequest;
    }
    /**
     * A negative maxRetries is ignored and the default of 3 is kept, while 0 turns retrying off.
     */
    public RetryOnFailureInterceptor(boolean retryOnPostRequest, int maxRetries) {
        this(retryOnPostRequest);
        if (maxRetries >= 0) {
            this.maxRetries = maxRetries;
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String requestMethod = request.method();

        // With maxRetries at zero the request is sent once and no exception is caught.
        if(maxRetries > 0) {
            int counter = 1;
            // counter numbers the failed attempt; with maxRetries 3 it runs from 1 to 4, so at
            // most three pauses of 2000 ms, or 6 seconds of waiting, are added to one call.
            while (counter <= (maxRetries + 1)) {
                try {
                    return chain.proceed(request);
                } catch (Exception e) {
                    if ("GET".equalsIgnoreCase(requestMethod)
                            || ("POST".equalsIgnoreCase(requestMethod) && retryOnPostRequest)) { 
                        // A message of "Canceled" means the call itself was cancelled, so it is
                        // never retried even if its type is a network error.
                        if ("Canceled".equalsIgnoreCase(e.getMessage())) {
                            throw e;
                        }
                        if (counter >= maxRetries + 1) {
                            throw e;
                        }
                        // Só tenta novamente em falhas de rede
                        if (!(e instanceof SocketTimeoutException) &&
                                !(e instanceof UnknownHostException) &&
                                !(e instanceof SocketException)) {
                            throw e;
                        }
                        // SystemClock.sleep blocks the calling thread for the whole pause and does
                        // not stop on interrupts.
                        SystemClock.sleep(RETRY_SLEEP_TIME_MILLIS);
                        // The builder starts from chain.request(), the first request, so headers
                        // and body stay the same and only the URL changes between attempts.
                        Request.Builder requestBuilder = chain.request().newBuilder();
                        HttpUrl httpUrl = chain.request().url(); // nova url com o contador de tentativas atualizado
                        if (httpUrl == null) {
                            throw e;
                        }
                        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
                        // Every parameter is rebuilt with all its values, and only "rc" (any case)
                        // gets a new value.
                        // So the second attempt carries rc=1 and the third rc=2. A URL without
                        // "rc" is resent unchanged.
                        for (String param : httpUrl.queryParameterNames()) { //parametros, caso existam
                            urlBuilder.removeAllQueryParameters(param);
                            if ("rc".equalsIgnoreCase(param)) {
                                urlBuilder.addQueryParameter(param, String.valueOf(counter)); // informa o número da tentativa
                            }else {
                                for (String valor : httpUrl.queryParameterValues(param)) {
                                    urlBuilder.addQueryParameter(param, valor);
                                }
                            }
                        }
                        counter++;
                        requestBuilder.url(urlBuilder.build()); // url atualizada, com a nova tentativa
                        request = requestBuilder.build();
                    } else {
                        throw e;
                    }
                }
            }
        }else {
            return chain.proceed(request);
        }
        return null;
    }
}
