/*
 * Drives MainTaxistaActivity, the driver's ride list, under Robolectric against a local server
 * object whose JSON data (servidor.dados) each test edits before or during the run. Every test
 * first resets the process, starts the server and logs in driver 101 with websockets off. It then
 * opens the screen with abrir, which waits until the list adapter has rows. Assertions read the
 * tab counters, the list and dialogs, and count the request bodies the server logged under
 * "recebidos" per path to prove whether the screen fetched again. The main looper is idled or
 * advanced by hand, so posted work and timers run at known points.
 */
package br.com.pelrenia.taxi.drivermachine.taxista;

import static br.com.pelrenia.taxi.drivermachine.Apoio.esperar;
import static br.com.pelrenia.taxi.drivermachine.Apoio.mensagemDialogo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.pelrenia.taxi.drivermachine.Apoio;
import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.obj.GCM.MessageController;
import br.com.pelrenia.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.RejeitarListSetupObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.pelrenia.taxi.drivermachine.servidor.ServidorStandIn;
import br.com.pelrenia.taxi.drivermachine.taxista.ui.aceite.AceiteFragment;
import br.com.pelrenia.taxi.drivermachine.util.Util;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainTaxistaTest {

    /**
     * Robolectric's application context, shared by the server, the saved login data and every
     * system-service shadow used below.
     */
    private final Application ctx = RuntimeEnvironment.getApplication();
    /**
     * Recreated in iniciar and stopped in parar; its dados object holds the served rides under
     * "corridas", the configuration and the log of received bodies.
     */
    private ServidorStandIn servidor;
    /**
     * Set by abrir; the test that pauses and resumes the activity needs the controller, not just
     * the activity.
     */
    private ActivityController<MainTaxistaActivity> controle;
    private MainTaxistaActivity tela;

    @Before
    public void iniciar() throws Exception {
        // Runs before the server starts and before the login, so the rest of the setup works on a
        // fresh process state.
        Apoio.novoProcesso();
        servidor = Apoio.iniciarServidor(ctx);
        Apoio.logar(ctx, "101", "api-token-joao-101");
        // Switches websockets off in the configuration object the server hands out.
        servidor.dados.getAsJsonObject("configuracao").addProperty("usarWebsocket", false);
    }

    @After
    public void parar() throws Exception {
        // The message controller's services are stopped before the server, so none of them is left
        // running into the next test.
        MessageController.getInstance(ctx).pararServicos();
        servidor.parar();
    }

    private void abrir() throws Exception {
        // setup() takes the activity through create, start and resume, so the first ride fetch
        // begins here.
        controle = Robolectric.buildActivity(MainTaxistaActivity.class, new Intent(ctx, MainTaxistaActivity.class)).setup();
        tela = controle.get();
        // abrir returns only once the list has at least one row; a test whose served lists are all
        // empty would not get past this wait.
        esperar(() -> lista().getAdapter() != null && lista().getAdapter().getCount() > 0);
    }

    private ListView lista() {
        return tela.findViewById(R.id.listaCorridas);
    }

    private String texto(int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /**
     * Number of bodies the server logged for a path, or 0 when none has arrived yet and the array
     * is absent.
     */
    private int recebidos(String caminho) {
        JsonArray lista = servidor.dados.getAsJsonObject("recebidos").getAsJsonArray(caminho);
        return lista == null ? 0 : lista.size();
    }

    @Test
    public void disponiveisSemAsRejeitadas() throws Exception {
        abrir();
        // The served data has three available rides; after 502 is added to the rejection list and
        // the tab is selected again, the ride must leave both the list and the tab counter.
        assertEquals(3, lista().getAdapter().getCount());
        assertEquals("Disponíveis (3)", texto(R.id.txtTabDisponiveis));
        RejeitarListSetupObj.getInstance().adicionar("502");
        // Clicking the tab that is already selected reloads it, and that reload is what applies
        // the new rejection.
        tela.findViewById(R.id.txtTabDisponiveis).performClick();
        esperar(() -> lista().getAdapter().getCount() == 2);
        esperar(() -> "Disponíveis (2)".equals(texto(R.id.txtTabDisponiveis)));
    }

    @Test
    public void pendentesAtualizamNoIntervaloEProgramadasMostramAData() throws Exception {
        abrir();
        tela.findViewById(R.id.txtTabPendentes).performClick();
        esperar(() -> lista().getAdapter() != null && lista().getAdapter().getCount() == 1);
        // Baseline taken after the first load, so any further request proves that the timer
        // fetched again.
        int pedidos = recebidos("solicitacao/listaPendentes");
        // Advancing the main looper by 15 seconds runs the refresh that the pending tab schedules.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        esperar(() -> recebidos("solicitacao/listaPendentes") > pedidos);

        tela.findViewById(R.id.txtTabProgramadas).performClick();
        esperar(() -> lista().getAdapter() != null && lista().getAdapter().getCount() == 1);
        // A ListView creates no children until it is measured and laid out, so getChildAt(0) would
        // return null without these two calls.
        lista().measure(0, 0);
        lista().layout(0, 0, 1000, 2000);
        assertTrue(((TextView) lista().getChildAt(0).findViewById(R.id.txtAgenda)).getText().toString().startsWith("20/01/2027"));

        // Emptying the served scheduled list, then switching the tabs away and back, refetches it,
        // so the empty-list message must appear.
        servidor.dados.getAsJsonObject("corridas").add("programadas", new JsonArray());
        tela.findViewById(R.id.txtTabDisponiveis).performClick();
        tela.findViewById(R.id.txtTabProgramadas).performClick();
        esperar(() -> ctx.getString(R.string.nenhumaCorridaProgramadaNoMomento).equals(texto(R.id.txtMensagem)));
    }

    @Test
    public void pushDeCorridaAtualizaALista() throws Exception {
        abrir();
        // A NOVA_SOLICITACAO push must trigger a new request on the available-rides path, shown by
        // the count rising past this baseline.
        int pedidos = recebidos("solicitacao20/listaDisponiveis");
        Apoio.entregarPush("NOVA_SOLICITACAO");
        esperar(() -> recebidos("solicitacao20/listaDisponiveis") > pedidos);
    }

    @Test
    public void semPendentesNaoHaNovaBusca() throws Exception {
        // The pending list is served empty before the screen opens; the available list still gives
        // abrir its rows.
        servidor.dados.getAsJsonObject("corridas").add("pendentes", new JsonArray());
        abrir();
        tela.findViewById(R.id.txtTabPendentes).performClick();
        esperar(() -> recebidos("solicitacao/listaPendentes") == 1);
        // 31 seconds covers two of the 15-second intervals, yet the count stays at 1: with no
        // pending rides the screen schedules no further fetch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(1, recebidos("solicitacao/listaPendentes"));
    }

    @Test
    public void novaPendenteLevaParaAAbaPendentes() throws Exception {
        abrir();
        // Copies the first pending ride under the new id 602, so the next load returns two pending
        // rides; the load must light the pending tab's indicator and show both rides in the list.
        com.google.gson.JsonObject nova = servidor.dados.getAsJsonObject("corridas").getAsJsonArray("pendentes").get(0).getAsJsonObject().deepCopy();
        nova.addProperty("id", "602");
        servidor.dados.getAsJsonObject("corridas").getAsJsonArray("pendentes").add(nova);
        tela.carregarCorridasDisponiveis();
        esperar(() -> tela.findViewById(R.id.viewIndicatorTabPendentes).getVisibility() == android.view.View.VISIBLE);
        esperar(() -> lista().getAdapter() != null && lista().getAdapter().getCount() == 2);
    }

    private void tocarCorrida(int posicao) {
        // performItemClick with a null view still calls the list's item listener; idling runs
        // whatever that listener posts.
        lista().performItemClick(null, posicao, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cardDeAceiteRejeitaEAceita() throws Exception {
        // Must run before abrir so the activity has the card setting when it is created.
        usarCardDeAceite();
        abrir();
        tela.findViewById(R.id.txtTabPendentes).performClick();
        esperar(() -> lista().getAdapter() != null && lista().getAdapter().getCount() == 1);
        tocarCorrida(0);
        // Rejecting a pending ride keeps it listed (the count stays 1), unlike the available ride
        // below, whose rejection drops the count from 3 to 2.
        tela.findViewById(R.id.btnRejeitar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, lista().getAdapter().getCount());
        tela.findViewById(R.id.txtTabDisponiveis).performClick();
        esperar(() -> lista().getAdapter() != null && lista().getAdapter().getCount() == 3);
        tocarCorrida(2);
        RecyclerView rota = tela.findViewById(R.id.rvRota);
        // The third available ride's card lists four route rows, and "Ver rota" opens a dialog
        // with its own rvRota.
        assertEquals(4, rota.getAdapter().getItemCount());
        tela.findViewById(R.id.btnVerRota).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.rvRota));
        tela.findViewById(R.id.btnRejeitar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, lista().getAdapter().getCount());

        // After that rejection, row 0 is ride 501; accepting it saves 501 as the current
        // solicitacao, shows the ride's note in a dialog and removes the card fragment.
        tocarCorrida(0);
        tela.findViewById(R.id.btnAceitar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("501", SolicitacaoSetupObj.carregar(ctx).getSolicitacaoID());
        assertEquals("Passageiro com bagagem", mensagemDialogo());
        assertFalse(tela.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof AceiteFragment));
    }

    @Test
    public void semReskinAbreODetalhe() throws Exception {
        abrir();
        // Without the card setting, tapping row 1 (ride 502) starts CorridasDetalheActivity; the
        // started intent is then used to build that screen.
        tocarCorrida(1);
        Intent detalhe = shadowOf(tela).getNextStartedActivity();
        assertEquals(CorridasDetalheActivity.class.getName(), detalhe.getComponent().getClassName());
        CorridasDetalheActivity telaDetalhe = Robolectric.buildActivity(CorridasDetalheActivity.class, detalhe).setup().get();
        assertEquals(ctx.getString(R.string.os, "502"), ((TextView) telaDetalhe.findViewById(R.id.txtOS)).getText().toString());
        // Rejecting from the details screen records 502 in the rejection list and closes that
        // screen.
        telaDetalhe.findViewById(R.id.btnRejeitar).performClick();
        assertTrue(RejeitarListSetupObj.getInstance().isSolicitacaoIDRejected("502"));
        assertTrue(telaDetalhe.isFinishing());
    }

    @Test
    public void faixasDeRedeEDeEconomiaDeEnergia() throws Exception {
        abrir();
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) ctx.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A null active network plus the connectivity broadcast must show the no-network bar;
        // below, the power-save flag plus its broadcast must show the power-save bar.
        shadowOf(cm).setActiveNetworkInfo(null);
        ctx.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.view.View.VISIBLE, tela.findViewById(R.id.incHeaderNoNet).getVisibility());

        shadowOf((android.os.PowerManager) ctx.getSystemService(android.content.Context.POWER_SERVICE)).setIsPowerSaveMode(true);
        ctx.sendBroadcast(new Intent(android.os.PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.view.View.VISIBLE, tela.findViewById(R.id.incHeaderPowerSave).getVisibility());
    }

    @Test
    public void faixaDoGpsSegueAPermissaoEOProvedor() throws Exception {
        abrir();
        // Without location permission, the GPS bar shows the no-permission text, and tapping it
        // opens SolicitarPermissaoActivity.
        assertEquals(ctx.getString(R.string.gpsNoPermission), texto(R.id.txtNoNet));
        tela.findViewById(R.id.txtNoNet).performClick();
        assertEquals(br.com.pelrenia.taxi.drivermachine.SolicitarPermissaoActivity.class.getName(),
                shadowOf(tela).getNextStartedActivity().getComponent().getClassName());

        // With permission granted, the bar follows the GPS provider: disabled shows
        // gpsNotAvailable, and enabled hides the whole bar.
        shadowOf(ctx).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager lm = (android.location.LocationManager) ctx.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
        esperar(() -> ctx.getString(R.string.gpsNotAvailable).equals(texto(R.id.txtNoNet)));
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        esperar(() -> tela.findViewById(R.id.incHeaderNoGPS).getVisibility() == android.view.View.GONE);
    }

    @Test
    public void localizacaoFalsaEAvisada() {
        shadowOf(ctx).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.Location falsa = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        falsa.setLatitude(-30.03);
        falsa.setLongitude(-51.22);
        falsa.setMock(true);
        // The mock location reaches the retriever singleton before any activity exists, so the
        // warning must come from state the activity reads during setup.
        br.com.pelrenia.taxi.drivermachine.util.location.LocationGooglePlayRetriever.getInstance(ctx).onLocationChanged(falsa);
        // Built directly rather than through abrir, so the test does not wait for ride rows.
        Robolectric.buildActivity(MainTaxistaActivity.class).setup();
        assertEquals(ctx.getString(R.string.msgMockLocation), mensagemDialogo());
    }

    @Test
    public void forceLogoutMostraAMensagemEDesloga() throws Exception {
        abrir();
        // The forced-logout broadcast logs the driver out before the dialog is confirmed;
        // confirming then sends taxista/logout with id 101.
        Util.sendBroadcastForceLogout(ctx, "Sua conta foi bloqueada.");
        esperar(() -> "Sua conta foi bloqueada.".equals(mensagemDialogo()));
        assertFalse(TaxiSetupObj.carregar(ctx).getLogado());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> recebidos("taxista/logout") == 1);
        assertEquals("101", servidor.dados.getAsJsonObject("recebidos").getAsJsonArray("taxista/logout").get(0).getAsJsonObject().get("id").getAsString());
        // The 2 seconds let delayed navigation run; the loop skips other started activities until
        // it finds LoginTaxistaActivity, and null means the login screen was never started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent login = shadowOf(ctx).getNextStartedActivity();
        while (login != null && !LoginTaxistaActivity.class.getName().equals(login.getComponent().getClassName())) {
            login = shadowOf(ctx).getNextStartedActivity();
        }
        assertNotNull(login);
    }

    @Test
    public void semTaxistaLogadoATelaSai() {
        // With no logged-in driver, the activity finishes during setup.
        TaxiSetupObj.carregar(ctx).doLogout(ctx);
        MainTaxistaActivity telaSemLogin = Robolectric.buildActivity(MainTaxistaActivity.class).setup().get();
        assertTrue(telaSemLogin.isFinishing());
    }

    /** The stand-in answers the path with only the given lists of its data and one programada. */
    private void responder(String caminho, String... campos) {
        JsonObject corridas = servidor.dados.getAsJsonObject("corridas");
        // The route replaces the default answer for this path for the rest of the test; the body
        // is built for each request from the current corridas data.
        servidor.rota(caminho, (corpo, request) -> {
            JsonObject lista = new JsonObject();
            for (String campo : campos) {
                // A listed field that corridas lacks adds null; fields not listed are left out of
                // the response entirely.
                lista.add(campo, corridas.get(campo));
            }
            // programadas is sent as the count "1", not as a list.
            lista.addProperty("programadas", "1");
            JsonObject resposta = new JsonObject();
            resposta.add("response", lista);
            return ServidorStandIn.ok(resposta);
        });
    }

    /** The central shows the accept card over the list instead of the details screen. */
    private void usarCardDeAceite() {
        // Set both in the served configuration and in the locally saved configuration, before the
        // screen is opened.
        servidor.dados.getAsJsonObject("configuracao").addProperty("usarBotaoAceiteArrastavelReskin", true);
        ConfiguracaoTaxistaSetupObj.carregar(ctx).setUsarBotaoAceiteArrastavelReskin(true);
    }

    @Test
    public void abaProgramadasRetomadaBuscaAsCorridas() throws Exception {
        abrir();
        tela.findViewById(R.id.txtTabProgramadas).performClick();
        esperar(() -> recebidos("solicitacao/listaProgramadas") == 1);
        // Lets the first answer finish before dados changes, so that answer still holds the
        // scheduled ride.
        Apoio.esperarRespostas();
        servidor.dados.getAsJsonObject("corridas").add("programadas", new JsonArray());
        // Pause and resume must fetch the scheduled tab again: exactly two requests, and the empty
        // message showing.
        controle.pause().resume();
        esperar(() -> ctx.getString(R.string.nenhumaCorridaProgramadaNoMomento).equals(texto(R.id.txtMensagem)));
        assertTrue(tela.findViewById(R.id.txtMensagem).isShown());
        assertEquals(2, recebidos("solicitacao/listaProgramadas"));
    }

    @Test
    public void pushSemIdsDePendentesContaNenhuma() throws Exception {
        abrir();
        esperar(() -> "Pendentes (1)".equals(texto(R.id.txtTabPendentes)));
        // The answer now holds only disponiveis and no pending ids, so the pending counter must
        // drop from 1 to 0 while the list keeps its 3 rows.
        responder("solicitacao20/listaDisponiveis", "disponiveis");
        Apoio.entregarPush("NOVA_SOLICITACAO");
        esperar(() -> "Pendentes (0)".equals(texto(R.id.txtTabPendentes)));
        assertTrue(tela.findViewById(R.id.txtTabPendentes).isShown());
        assertEquals(3, lista().getAdapter().getCount());
    }

    @Test
    public void pendentesSemListaMostramAMensagem() throws Exception {
        abrir();
        // No fields at all: an answer without the pending list counts as 0 and shows
        // nenhumaCorridaNoMomento.
        responder("solicitacao/listaPendentes");
        tela.findViewById(R.id.txtTabPendentes).performClick();
        esperar(() -> "Pendentes (0)".equals(texto(R.id.txtTabPendentes)));
        assertEquals(ctx.getString(R.string.nenhumaCorridaNoMomento), texto(R.id.txtMensagem));
        assertTrue(tela.findViewById(R.id.txtMensagem).isShown());
    }

    @Test
    public void linhaDaRotaReaproveitadaVoltaAAparecer() throws Exception {
        usarCardDeAceite();
        // The third ride loses qtd_paradas; the helper then expects route row 1 hidden, and
        // Farmácia Central once that row is bound to position 0.
        servidor.dados.getAsJsonObject("corridas").getAsJsonArray("disponiveis").get(2).getAsJsonObject().remove("qtd_paradas");
        abrir();
        tocarCorrida(2);
        linhaReaproveitadaMostra(R.id.rvRota, R.id.clRota, R.id.txtTitulo, "Farmácia Central");
    }

    @Test
    public void etiquetaReaproveitadaVoltaAAparecer() throws Exception {
        usarCardDeAceite();
        abrir();
        tela.findViewById(R.id.txtTabPendentes).performClick();
        esperar(() -> lista().getAdapter() != null && lista().getAdapter().getCount() == 1);
        tocarCorrida(0);
        linhaReaproveitadaMostra(R.id.rvTags, R.id.clTag, R.id.txtTag, "Dinheiro");
    }

    /** The card's row 1 hides its container; bound again to row 0, its text shows. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void linhaReaproveitadaMostra(int lista, int container, int campo, String esperado) {
        RecyclerView linhas = tela.findViewById(lista);
        // Row 1 is taken as laid out; binding the same holder again to position 0 must show the
        // hidden container again, so a recycled holder does not stay hidden.
        RecyclerView.ViewHolder linha = linhas.findViewHolderForAdapterPosition(1);
        assertEquals(View.GONE, linha.itemView.findViewById(container).getVisibility());
        ((RecyclerView.Adapter) linhas.getAdapter()).bindViewHolder(linha, 0);
        TextView texto = linha.itemView.findViewById(campo);
        assertEquals(esperado, texto.getText().toString());
        // isShown also requires every parent to be visible, including the container that was GONE.
        assertTrue(texto.isShown());
    }
}
