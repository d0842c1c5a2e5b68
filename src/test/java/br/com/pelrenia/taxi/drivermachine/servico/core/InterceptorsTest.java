/*
 * Checks three OkHttp interceptors against a MockWebServer. RestErrorInterceptor turns error
 * statuses into exceptions carrying the body. RetryOnFailureInterceptor repeats a failed call with
 * a rising rc counter. TimeoutQueuedRequestsInterceptor rejects a request whose tag time is too
 * old. chamar builds a fresh client for each call and sends it to a path with rc=0 and a repeated
 * tipo parameter, so tests can see how the query is rewritten.
 */
package br.com.pelrenia.taxi.drivermachine.servico.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import br.com.pelrenia.taxi.drivermachine.exceptions.RestNetworkExceptions.NotFound;
import br.com.pelrenia.taxi.drivermachine.exceptions.RestNetworkExceptions.RestNetworkException;

import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class InterceptorsTest {

    /**
     * JUnit creates a new instance for each test, so every test gets its own server, shut down
     * afterwards.
     */
    private final MockWebServer servidor = new MockWebServer();

    @After
    public void parar() throws IOException {
        servidor.shutdown();
    }

    private Response chamar(OkHttpClient.Builder cliente, Request.Builder request) throws IOException {
        // The repeated tipo parameter shows that rewriting rc keeps the other query parameters and
        // their order.
        return cliente.build().newCall(request.url(servidor.url("/api/taxi/posicao?rc=0&tipo=1&tipo=2")).build()).execute();
    }

    @Test
    public void errosHttpViramExcecoesComOCorpo() throws IOException {
        servidor.enqueue(new MockResponse().setResponseCode(404).setBody("{\"message\":\"não achei\"}"));
        servidor.enqueue(new MockResponse().setResponseCode(422).setBody("inválido"));
        OkHttpClient.Builder cliente = new OkHttpClient.Builder().addInterceptor(new RestErrorInterceptor());
        NotFound notFound = assertThrows(NotFound.class, () -> chamar(cliente, new Request.Builder()));
        // A 404 becomes the NotFound subclass, carrying the raw response body.
        assertEquals("{\"message\":\"não achei\"}", notFound.getBody());
        RestNetworkException outro = assertThrows(RestNetworkException.class, () -> chamar(cliente, new Request.Builder()));
        // A status with no subclass of its own, 422 here, gives the base class itself, still with
        // its body.
        assertEquals(RestNetworkException.class, outro.getClass());
        assertEquals("inválido", outro.getBody());
    }

    @Test
    public void falhaDeRedeTentaDeNovoComOContador() throws Exception {
        // The first response never arrives, so the 300 ms read timeout fails the first attempt.
        servidor.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        servidor.enqueue(new MockResponse().setBody("ok"));
        OkHttpClient.Builder cliente = new OkHttpClient.Builder().readTimeout(300, TimeUnit.MILLISECONDS)
                .addInterceptor(new RetryOnFailureInterceptor(false, 3));
        assertEquals("ok", chamar(cliente, new Request.Builder()).body().string());
        assertEquals("/api/taxi/posicao?rc=0&tipo=1&tipo=2", servidor.takeRequest().getPath());
        // The retried request differs only in rc, raised from 0 to 1.
        assertEquals("/api/taxi/posicao?rc=1&tipo=1&tipo=2", servidor.takeRequest().getPath());
    }

    @Test
    public void postSoTentaDeNovoQuandoPermitido() {
        servidor.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        servidor.enqueue(new MockResponse().setBody("ok"));
        OkHttpClient.Builder cliente = new OkHttpClient.Builder().readTimeout(300, TimeUnit.MILLISECONDS)
                .addInterceptor(new RetryOnFailureInterceptor(false));
        Request.Builder post = new Request.Builder().post(okhttp3.RequestBody.create(new byte[0]));
        assertThrows(IOException.class, () -> chamar(cliente, post));
        assertEquals(1, servidor.getRequestCount());
    }

    @Test
    public void pollingAtrasadoNaFilaEDescartado() throws IOException {
        servidor.enqueue(new MockResponse().setBody("ok"));
        OkHttpClient.Builder cliente = new OkHttpClient.Builder().addInterceptor(new TimeoutQueuedRequestsInterceptor(1000));
        // The tag holds the time the request was queued, in milliseconds. At 1001 ms old it
        // exceeds the 1000 ms limit by one.
        long atrasado = System.currentTimeMillis() - 1001;
        assertThrows(ConnectTimeoutException.class, () -> chamar(cliente, new Request.Builder().tag(atrasado)));
        // The stale request fails with ConnectTimeoutException before reaching the server.
        assertEquals(0, servidor.getRequestCount());
        // A request tagged with the current time passes through and gets the queued response.
        Response emDia = chamar(cliente, new Request.Builder().tag(System.currentTimeMillis()));
        assertEquals("ok", emDia.body().string());
    }
}
