/*
 * Robolectric tests that drive the app's websocket traffic (positions, statuses, acks,
 * reconnection) against a server started for each test, checking what that server records under
 * "mensagensWs" (websocket messages) and "recebidos" (requests by path). Setup resets the process
 * state, logs driver 101 in, grants fine location and plants a last known GPS fix. The helpers
 * then start the app's services, run whatever services the app started, and poll until a new
 * "position" message appears. Scheduled work is moved on with the main looper's idleFor, while
 * esperar is used where the app's own threads must run. Teardown stops the app's services before
 * the server.
 */
package br.com.pelrenia.taxi.drivermachine.servico.core;

import static br.com.pelrenia.taxi.drivermachine.Apoio.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.pelrenia.taxi.drivermachine.Apoio;
import br.com.pelrenia.taxi.drivermachine.BootStartUpReceiver;
import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.SplashActivity;
import br.com.pelrenia.taxi.drivermachine.obj.GCM.MessageController;
import br.com.pelrenia.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.pelrenia.taxi.drivermachine.servidor.ServidorStandIn;
import br.com.pelrenia.taxi.drivermachine.taxista.AtividadesActivity;
import br.com.pelrenia.taxi.drivermachine.taxista.MainTaxistaActivity;
import br.com.pelrenia.taxi.drivermachine.util.Util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WebsocketTest {

    private final Application ctx = RuntimeEnvironment.getApplication();
    /**
     * Reassigned by the tests that restart the server, so teardown always stops the latest one.
     */
    private ServidorStandIn servidor;

    @Before
    public void iniciar() throws Exception {
        Apoio.novoProcesso();
        servidor = Apoio.iniciarServidor(ctx);
        Apoio.logar(ctx, "101", "api-token-joao-101");
        // The permission is granted before the fix is planted so the app can read it; this fix at
        // -30.03, -51.22 is what the first position message carries, as
        // posicaoVaiPeloWebsocketNoIntervalo asserts.
        shadowOf(ctx).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location local = new Location(LocationManager.GPS_PROVIDER);
        local.setLatitude(-30.03);
        local.setLongitude(-51.22);
        local.setAccuracy(5);
        local.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, local);
    }

    @After
    public void parar() throws Exception {
        // Services go down first, so nothing tries to send or reconnect once the server is
        // stopped.
        MessageController.getInstance(ctx).pararServicos();
        // Lets the websocket's deferred close run before the server stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        servidor.parar();
    }

    /**
     * Counts recorded websocket messages whose wsc_route equals rota, and gives 0 when none match;
     * the lock on servidor.dados keeps the array steady while it is read.
     */
    private int mensagensWs(String rota) {
        int total = 0;
        synchronized (servidor.dados) {
            for (JsonElement mensagem : servidor.dados.getAsJsonArray("mensagensWs")) {
                total += rota.equals(mensagem.getAsJsonObject().get("wsc_route").getAsString()) ? 1 : 0;
            }
        }
        return total;
    }

    /**
     * Takes the last recorded message; the array must not be empty, so callers first wait until a
     * message is known to have gone out.
     */
    private JsonObject ultimaMensagemWs() {
        synchronized (servidor.dados) {
            return servidor.dados.getAsJsonArray("mensagensWs").get(servidor.dados.getAsJsonArray("mensagensWs").size() - 1).getAsJsonObject();
        }
    }

    /** The device moves there, and the position service runs, as Android would run it. */
    private void posicionar(double lat, double lng) {
        // A second later, as the app asks for updates at most once a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location local = new Location(LocationManager.GPS_PROVIDER);
        local.setLatitude(lat);
        local.setLongitude(lng);
        local.setTime(System.currentTimeMillis());
        local.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(local);
        // Delivers the simulated fix to the location listeners on the main looper before the
        // position service runs, so the service sees the new place.
        shadowOf(Looper.getMainLooper()).idle();
        // handleIntent runs EnviarPosicaoIntentService synchronously on the test thread, in place
        // of Android starting it.
        Robolectric.buildIntentService(br.com.pelrenia.taxi.drivermachine.servico.EnviarPosicaoIntentService.class).create().handleIntent();
    }

    /** The support point, queue place and area of the last position answer, as the app logs them. */
    private static String logPA() {
        String ultimo = null;
        // Keeps the last "PA: " line and returns null when none was logged yet; callers compare
        // the whole line, e.g. "PA:  fila:  area: null" when the position is outside every area.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LogCorrida")) {
            if (item.msg.startsWith("PA: ")) {
                ultimo = item.msg;
            }
        }
        return ultimo;
    }

    /** Logs in the services and waits until a position went over the websocket. */
    private void conectarEEnviarPosicao() throws Exception {
        MessageController.getInstance(ctx).iniciarServicos();
        esperarPosicao();
    }

    /** Runs the services the app started until a new position went over the websocket. */
    private void esperarPosicao() throws Exception {
        // The count is taken before waiting, so a message sent earlier cannot satisfy the wait;
        // only one more than this count ends it.
        int enviadas = mensagensWs("position");
        esperar(() -> {
            // Each poll runs the services the app started since the last poll, because nothing
            // else runs them in this environment.
            Apoio.executarServicosIniciados(ctx);
            return mensagensWs("position") > enviadas;
        });
    }

    /** With ride 501 accepted, the GPS gives the fix and the next position is sent. */
    private JsonObject posicaoNaCorrida(Location fix) throws Exception {
        // Accepting ride 501 first puts the app in ride mode, so the positions that follow are
        // sent as part of the ride.
        SolicitacaoSetupObj.carregar(ctx).aceitar(ctx, "501");
        conectarEEnviarPosicao();
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Ten seconds covers the 10000 ms send interval that applies during a ride, as
        // corridaAceitaVaiComAPosicao asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        esperarPosicao();
        return ultimaMensagemWs();
    }

    @Test
    public void appReabertaComTaxistaLogadoEnviaPosicao() throws Exception {
        Robolectric.buildActivity(SplashActivity.class, new Intent(ctx, SplashActivity.class)).setup();
        esperarPosicao();
    }

    @Test
    public void fixZeroNaCorridaNaoEntraNoFiltro() throws Exception {
        // A Location with no coordinates set reads 0, 0; the sent lat stays at the planted -30.03
        // and distancia_km stays 0, so such a fix neither moves the driver nor adds distance.
        JsonObject posicao = posicaoNaCorrida(new Location(LocationManager.GPS_PROVIDER));
        assertEquals(-30.03, posicao.get("lat").getAsDouble(), 0.0001);
        assertEquals(0, posicao.get("distancia_km").getAsDouble(), 0.001);
    }

    @Test
    public void velocidadeVaiNaCorrida() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-30.031);
        fix.setLongitude(-51.221);
        fix.setSpeed(12.5f);
        // A speed of 12.5 from the GPS fix reaches the "vel" field unchanged.
        assertEquals(12.5, posicaoNaCorrida(fix).get("vel").getAsDouble(), 0.001);
    }

    @Test
    public void configuracaoAtualizaNoMaximoACada10Minutos() throws Exception {
        // One-element array so the callback lambda can write the result back to the test thread.
        Boolean[] resultado = {null};
        br.com.pelrenia.taxi.drivermachine.util.ConfiguracaoTaxistaUtil.getConfiguracoesBandeira(ctx, false, (erro, ok) -> resultado[0] = (Boolean) ok);
        esperar(() -> resultado[0] != null);
        assertTrue(resultado[0]);
        // A successful fetch stores the server's own address as the websocket URL.
        assertEquals(servidor.getEndereco(), br.com.pelrenia.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj.carregar(ctx).getWebsocketServerUrl());

        resultado[0] = null;
        br.com.pelrenia.taxi.drivermachine.util.ConfiguracaoTaxistaUtil.getConfiguracoesBandeira(ctx, false, (erro, ok) -> resultado[0] = (Boolean) ok);
        // Only the main looper is idled here, yet the server still holds a single
        // "taxista/configuracao" request, so a second call inside the window is answered from the
        // stored configuration.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, servidor.dados.getAsJsonObject("recebidos").getAsJsonArray("taxista/configuracao").size());

        servidor.parar();
        String[] erro = {null};
        // forceUpdate with the server stopped calls back with a non-null message and false.
        br.com.pelrenia.taxi.drivermachine.util.ConfiguracaoTaxistaUtil.forceUpdate(ctx, (msg, ok) -> {
            erro[0] = msg;
            resultado[0] = (Boolean) ok;
        });
        esperar(() -> erro[0] != null);
        assertFalse(resultado[0]);
    }

    @Test
    public void posicaoVaiPeloWebsocketNoIntervalo() throws Exception {
        conectarEEnviarPosicao();
        JsonObject posicao = ultimaMensagemWs();
        assertEquals("101", posicao.get("taxista_id").getAsString());
        assertEquals(-30.03, posicao.get("lat").getAsDouble(), 0.0001);
        esperar(() -> logPA() != null);
        // Without a ride the send interval is 30000 ms.
        assertEquals(30000, WSManager.getInstance(ctx).getIntervaloEnvioPosicao());

        // Running the service once more schedules the next send from this moment: 29000 ms later
        // no service is due, and 1000 ms after that exactly one ran.
        Robolectric.buildIntentService(br.com.pelrenia.taxi.drivermachine.servico.EnviarPosicaoIntentService.class).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(29000));
        assertEquals(0, Apoio.executarServicosIniciados(ctx));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, Apoio.executarServicosIniciados(ctx));
    }

    @Test
    public void areaPontoDeApoioEFilaSeguemAPosicao() throws Exception {
        conectarEEnviarPosicao();
        // The first answer, at the planted fix, names support point, queue place 1 and area 10.
        esperar(() -> "PA: Rodoviária fila: 1 area: 10".equals(logPA()));
        // Waits until the app has asked for "taxi/vertices" before moving the device.
        esperar(() -> servidor.dados.getAsJsonObject("recebidos").has("taxi/vertices"));
        // The airport, where maria already waits
        posicionar(-29.99, -51.17);
        esperar(() -> "PA: Aeroporto fila: 2 area: 11".equals(logPA()));
        // This point lies outside every area, so the log line has empty fields and a null area.
        posicionar(-30.1, -51.1);
        esperar(() -> "PA:  fila:  area: null".equals(logPA()));
    }

    @Test
    public void areaDeBloqueioMostraAFaixaNaTelaAberta() throws Exception {
        conectarEEnviarPosicao();
        AtividadesActivity tela = Robolectric.buildActivity(AtividadesActivity.class).setup().get();
        // The blocking-area header of an open screen; a position inside the area makes it visible
        // and one outside makes it GONE.
        View faixa = tela.findViewById(R.id.incHeaderAreaBloqueio);
        posicionar(-30.05, -51.23);
        esperar(() -> faixa.getVisibility() == View.VISIBLE);
        posicionar(-30.1, -51.1);
        esperar(() -> faixa.getVisibility() == View.GONE);
    }

    @Test
    public void avisoDeCreditoDaPosicaoApareceNasAtividades() throws Exception {
        // Driver 102 gets the same statistics entry as 101 before connecting, so the position
        // answer for 102 can raise the credit warning, which the screen then shows.
        Apoio.logar(ctx, "102", "api-token-maria-102");
        JsonObject estatisticas = servidor.dados.getAsJsonObject("estatisticas");
        estatisticas.add("102", estatisticas.get("101"));
        conectarEEnviarPosicao();
        esperar(() -> TaxiSetupObj.carregar(ctx).isAvisoCreditoAcionarRecarga());
        AtividadesActivity tela = Robolectric.buildActivity(AtividadesActivity.class).setup().get();
        TextView aviso = tela.findViewById(R.id.txtAvisoCreditos);
        esperar(() -> aviso.getVisibility() == View.VISIBLE);
        assertEquals(ctx.getString(R.string.saldo_esta_esgotando), aviso.getText().toString());
    }

    @Test
    public void corridaAceitaVaiComAPosicao() throws Exception {
        SolicitacaoSetupObj.carregar(ctx).aceitar(ctx, "S1");
        conectarEEnviarPosicao();
        // The accepted ride's id S1 travels in every position message as solicitacao_id.
        assertEquals("S1", ultimaMensagemWs().get("solicitacao_id").getAsString());
        // The ride polling interval of 10 seconds from the server becomes a send interval of 10000
        // ms.
        esperar(() -> UltimaPosicaoSetupObj.carregar(ctx).getIntervaloPollingPosicaoTaxiComCorrida() == 10);
        assertEquals(10000, WSManager.getInstance(ctx).getIntervaloEnvioPosicao());
    }

    @Test
    public void statusVaiComODispositivo() throws Exception {
        conectarEEnviarPosicao();
        br.com.pelrenia.taxi.drivermachine.obj.json.AlterarStatusTaxiObj status = new br.com.pelrenia.taxi.drivermachine.obj.json.AlterarStatusTaxiObj();
        status.setTaxista_id("101");
        status.setStatus("L");
        // enviarStatus returns true here because the websocket is up; the sent message also
        // carries the device model, imei and versao_so.
        assertTrue(WSManager.getInstance(ctx).enviarStatus(status));
        esperar(() -> mensagensWs("status") == 1);
        JsonObject enviado = ultimaMensagemWs();
        assertEquals(br.com.pelrenia.taxi.drivermachine.util.ManagerUtil.getDeviceName(), enviado.get("modelo").getAsString());
        assertTrue(enviado.has("imei") && enviado.has("versao_so"));
    }

    /** The statuses that went over the websocket, in order. */
    private String statusEnviados() {
        // Appends the status letter of each status message in send order, e.g. "O" then "L" gives
        // "OL".
        StringBuilder enviados = new StringBuilder();
        synchronized (servidor.dados) {
            for (JsonElement mensagem : servidor.dados.getAsJsonArray("mensagensWs")) {
                if ("status".equals(mensagem.getAsJsonObject().get("wsc_route").getAsString())) {
                    enviados.append(mensagem.getAsJsonObject().get("status").getAsString());
                }
            }
        }
        return enviados.toString();
    }

    /**
     * Clicks a button that opens a confirmation dialog, presses the chosen dialog button and idles
     * the looper so the screen has updated before the caller checks it.
     */
    private void tocarEResponder(android.app.Activity tela, int botao, int resposta) {
        tela.findViewById(botao).performClick();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(resposta).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void desconectarEComecarMudamOStatus() throws Exception {
        // Turns status-change confirmation on, so both buttons open the dialog that
        // tocarEResponder answers.
        servidor.dados.getAsJsonObject("configuracao").addProperty("confirma_mudanca_status_taxi", true);
        conectarEEnviarPosicao();
        MainTaxistaActivity tela = Robolectric.buildActivity(MainTaxistaActivity.class, new Intent(ctx, MainTaxistaActivity.class)).setup().get();
        ListView lista = tela.findViewById(R.id.listaCorridas);
        TextView mensagem = tela.findViewById(R.id.txtMensagem);
        // The screen is connected and lists three rides before any button is touched.
        esperar(() -> lista.isShown() && lista.getAdapter() != null && lista.getAdapter().getCount() == 3);
        assertTrue(tela.findViewById(R.id.txtConectado).isShown() && tela.findViewById(R.id.btnDesconectar).isShown());

        // Answering no leaves the driver connected and sends no status.
        tocarEResponder(tela, R.id.btnDesconectar, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(tela.findViewById(R.id.btnDesconectar).isShown());
        tocarEResponder(tela, R.id.btnDesconectar, DialogInterface.BUTTON_POSITIVE);
        assertTrue(tela.findViewById(R.id.txtDesconectado).isShown() && tela.findViewById(R.id.btnComecar).isShown());
        assertTrue(mensagem.isShown() && !lista.isShown());
        assertEquals(ctx.getString(R.string.mudeStatusLivre), mensagem.getText().toString());

        tocarEResponder(tela, R.id.btnComecar, DialogInterface.BUTTON_POSITIVE);
        esperar(() -> lista.isShown() && lista.getAdapter() != null && lista.getAdapter().getCount() == 3);
        assertTrue(tela.findViewById(R.id.btnDesconectar).isShown());
        esperar(() -> statusEnviados().endsWith("L"));
        // Exactly "OL": one status for disconnecting and one for starting again, and nothing from
        // the refused dialog.
        assertEquals("OL", statusEnviados());
    }

    @Test
    public void pingEAvailableRideSaoConfirmados() throws Exception {
        conectarEEnviarPosicao();
        JsonObject ping = new JsonObject();
        ping.addProperty("id", "m1");
        // The server pushes a "ping" callback with id m1; the app answers with an "ack" whose
        // msgId is m1 and entityId is the driver, and an "available_ride" callback is acknowledged
        // the same way.
        servidor.enviarWs("101", "callback", "ping", ping);
        esperar(() -> mensagensWs("ack") == 1);
        assertEquals("m1", ultimaMensagemWs().get("msgId").getAsString());
        assertEquals("101", ultimaMensagemWs().get("entityId").getAsString());
        JsonObject corrida = new JsonObject();
        corrida.addProperty("id", "m2");
        servidor.enviarWs("101", "callback", "available_ride", corrida);
        esperar(() -> mensagensWs("ack") == 2);
        assertEquals("m2", ultimaMensagemWs().get("msgId").getAsString());
    }

    @Test
    public void forceLogoutAvisaATelaOuDeslogaSemTela() throws Exception {
        SolicitacaoSetupObj.carregar(ctx).aceitar(ctx, "501");
        conectarEEnviarPosicao();
        String[] mensagem = {null};
        BroadcastReceiver tela = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mensagem[0] = intent.getStringExtra("message");
            }
        };
        // The registered receiver stands for an open screen; while it is registered the
        // force-logout message goes to it and the driver stays logged in.
        LocalBroadcastManager.getInstance(ctx).registerReceiver(tela, new IntentFilter(Util.FORCE_LOGOUT_BROADCAST_ACTION));
        JsonObject status = new JsonObject();
        status.addProperty("success", true);
        status.addProperty("force_logout", true);
        status.addProperty("message", "Você foi desconectado.");
        servidor.enviarWs("101", "route", "status", status);
        esperar(() -> "Você foi desconectado.".equals(mensagem[0]));
        assertTrue(TaxiSetupObj.carregar(ctx).getLogado());

        LocalBroadcastManager.getInstance(ctx).unregisterReceiver(tela);
        // With no receiver, the same message logs the driver out and the polling service is
        // dropped.
        servidor.enviarWs("101", "route", "status", status);
        esperar(() -> MessageController.getInstance(ctx).getPollingService() == null);
        assertFalse(TaxiSetupObj.carregar(ctx).getLogado());
        // Maria logs in on the same phone: her positions carry no ride of his.
        Apoio.logar(ctx, "102", "api-token-maria-102");
        conectarEEnviarPosicao();
        assertEquals("102", ultimaMensagemWs().get("taxista_id").getAsString());
        // The ride 501 accepted by 101 is not carried over to 102's positions.
        assertTrue(ultimaMensagemWs().get("solicitacao_id").isJsonNull());
    }

    @Test
    public void websocketCaidoUsaORestEReconecta() throws Exception {
        conectarEEnviarPosicao();
        servidor.parar();
        // Waits until WSManager has noticed the dropped connection before the server comes back.
        esperar(() -> !WSManager.getInstance(ctx).getWsIsStarted());
        // The server comes back at another address, which the configuration names.
        servidor = Apoio.iniciarServidor(ctx);
        br.com.pelrenia.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj.carregar(ctx).setWebsocketServerUrl(servidor.getEndereco());
        // A new position while the websocket is down goes over REST to "taxi/posicao" with
        // contingencia true.
        WSManager.getInstance(ctx).notifyNewPosition(br.com.pelrenia.taxi.drivermachine.util.location.LocationGooglePlayRetriever.getInstance(ctx).getCurrentGPSData());
        esperar(() -> servidor.dados.getAsJsonObject("recebidos").has("taxi/posicao"));
        JsonObject rest = servidor.dados.getAsJsonObject("recebidos").getAsJsonArray("taxi/posicao").get(0).getAsJsonObject();
        assertTrue(rest.get("contingencia").getAsBoolean());
        // After the REST fallback the app reconnects, and a position arrives over the websocket
        // again.
        esperar(() -> {
            Apoio.executarServicosIniciados(ctx);
            return mensagensWs("position") > 0;
        });
    }

    @Test
    public void quartaFalhaDeEnvioRestauraAConexao() throws Exception {
        br.com.pelrenia.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj config =
                br.com.pelrenia.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj.carregar(ctx);
        // The URL points at the running server, but the services were never started, so the
        // websocket is down and every send fails.
        config.setWebsocketServerUrl(servidor.getEndereco());
        br.com.pelrenia.taxi.drivermachine.obj.json.AlterarStatusTaxiObj status = new br.com.pelrenia.taxi.drivermachine.obj.json.AlterarStatusTaxiObj();
        // Three failures, even after a second of looper time, leave the connection closed; the
        // fourth failure starts the reconnection that the wait below sees finish.
        for (int i = 0; i < 3; i++) {
            assertFalse(WSManager.getInstance(ctx).enviarStatus(status));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(WSManager.getInstance(ctx).getWsIsStarted());
        assertFalse(WSManager.getInstance(ctx).enviarStatus(status));
        esperar(() -> WSManager.getInstance(ctx).getWsIsStarted());
    }

    /** Lets the seconds go by, the app's own threads running along as on a phone. */
    private static void deixarPassar(int segundos) throws InterruptedException {
        // Waits through esperar rather than idleFor, so the app's background threads run while the
        // clock moves; seconds is widened to long before multiplying.
        long fim = android.os.SystemClock.uptimeMillis() + segundos * 1000L;
        esperar(() -> android.os.SystemClock.uptimeMillis() >= fim);
    }

    /** The server drops, and comes back at another address that the configuration names. */
    private void quedaComServidorDeVolta() throws Exception {
        conectarEEnviarPosicao();
        // Waits for the vertices request and the pending answers, so no reply from the old server
        // is still in flight when it stops.
        esperar(() -> servidor.dados.getAsJsonObject("recebidos").has("taxi/vertices"));
        Apoio.esperarRespostas();
        servidor.parar();
        esperar(() -> !WSManager.getInstance(ctx).getWsIsStarted());
        servidor = Apoio.iniciarServidor(ctx);
        br.com.pelrenia.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj.carregar(ctx).setWebsocketServerUrl(servidor.getEndereco());
    }

    @Test
    public void servicosParadosDepoisDaQuedaNaoReconectam() throws Exception {
        quedaComServidorDeVolta();
        // After the services are stopped, four seconds pass with no "ws" connection recorded by
        // the new server.
        MessageController.getInstance(ctx).pararServicos();
        deixarPassar(4);
        assertFalse(servidor.dados.getAsJsonObject("recebidos").has("ws"));
    }

    @Test
    public void conexaoRestauradaDepoisDaQuedaAbreUmSoWebsocket() throws Exception {
        quedaComServidorDeVolta();
        // Four failed sends trigger the restoration, as in quartaFalhaDeEnvioRestauraAConexao.
        for (int i = 0; i < 4; i++) {
            assertFalse(WSManager.getInstance(ctx).enviarStatus(new br.com.pelrenia.taxi.drivermachine.obj.json.AlterarStatusTaxiObj()));
        }
        deixarPassar(4);
        assertTrue(WSManager.getInstance(ctx).getWsIsStarted());
        // A single "ws" entry: the restoration opens one websocket, not two.
        assertEquals(1, servidor.dados.getAsJsonObject("recebidos").getAsJsonArray("ws").size());
    }

    @Test
    public void statusSemConteudoNaoParaAsMensagens() throws Exception {
        conectarEEnviarPosicao();
        // A status route with a null body is delivered; the ping sent after it is still
        // acknowledged, so message handling kept going.
        assertTrue(servidor.enviarWs("101", "route", "status", null));
        JsonObject ping = new JsonObject();
        ping.addProperty("id", "m1");
        assertTrue(servidor.enviarWs("101", "callback", "ping", ping));
        esperar(() -> mensagensWs("ack") == 1);
        assertEquals("m1", ultimaMensagemWs().get("msgId").getAsString());
    }

    @Test
    public void sequenciaDasMensagensVoltaAZero() throws Exception {
        // The stored value is the sequence number of the next message: the first message carries
        // 65534 and the one after it carries 0.
        android.preference.PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("pref_ws_metrics_seq", 65534).commit();
        conectarEEnviarPosicao();
        assertEquals(65534, ultimaMensagemWs().getAsJsonObject("wsc_mt").get("seq").getAsInt());
        WSManager.getInstance(ctx).enviarStatus(new br.com.pelrenia.taxi.drivermachine.obj.json.AlterarStatusTaxiObj());
        esperar(() -> mensagensWs("status") == 1);
        assertEquals(0, ultimaMensagemWs().getAsJsonObject("wsc_mt").get("seq").getAsInt());
    }

    @Test
    public void bootReiniciaSoParaTaxistaLogado() {
        // With a driver logged in, a boot broadcast starts the polling service; after logout the
        // same broadcast starts nothing.
        new BootStartUpReceiver().onReceive(ctx, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(MessageController.getInstance(ctx).getPollingService() != null);
        MessageController.getInstance(ctx).pararServicos();
        TaxiSetupObj.carregar(ctx).doLogout(ctx);
        new BootStartUpReceiver().onReceive(ctx, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(MessageController.getInstance(ctx).getPollingService());
    }
}
