/*
 * Robolectric tests for DesafiosActivity, run against a ServidorStandIn that iniciar starts fresh
 * for each test, with driver 101 logged in and the currency set to "R$". Each test calls abrir to
 * build the screen and wait for the first load to end. It then reads the three RecyclerViews
 * (Anteriores, Atuais, Proximos) through helpers that return adapter ids, card views or texts.
 * Some tests edit servidor.dados before or after opening, to change what the server answers. They
 * then check the lists, the sheet dialog found through ShadowDialog, TaxiSetupObj and the requests
 * the server recorded. parar destroys the screen before it stops the server.
 */
package br.com.pelrenia.taxi.drivermachine.taxista;

import static br.com.pelrenia.taxi.drivermachine.Apoio.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Typeface;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.pelrenia.taxi.drivermachine.Apoio;
import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.pelrenia.taxi.drivermachine.obj.telas.DesafioObj;
import br.com.pelrenia.taxi.drivermachine.servidor.ServidorStandIn;
import br.com.pelrenia.taxi.drivermachine.taxista.adapters.DesafioAdapter;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DesafiosTest {

    /**
     * Application context from Robolectric, used for the setup helpers, shared preferences, system
     * services and string resources.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private ServidorStandIn servidor;
    /**
     * Null until abrir runs, so parar checks it before tearing the activity down.
     */
    private ActivityController<DesafiosActivity> controle;
    private DesafiosActivity tela;

    @Before
    public void iniciar() throws Exception {
        Apoio.novoProcesso();
        // the power-save receiver of an earlier test's process
        servidor = Apoio.iniciarServidor(ctx);
        // The same id and token that LoginTest expects the server to return for joao/1234, so the
        // server accepts the calls the screen makes.
        Apoio.logar(ctx, "101", "api-token-joao-101");
        // Reward texts take this symbol as prefix, which gives "R$ 80,00" in the assertions.
        ConfiguracaoTaxistaSetupObj.carregar(ctx).setSiglaMoeda("R$");
    }

    @After
    public void parar() throws Exception {
        // closed, so its receivers don't hear the next tests
        if (controle != null) {
            controle.pause().stop().destroy();
        }
        // Stopped last, after the screen that sends it requests is destroyed.
        servidor.parar();
    }

    /** Opens the screen as the map's chip does, and waits for the current list. */
    private void abrir() throws Exception {
        // setup() drives the activity through create, start and resume, so the first load is
        // already under way when this returns.
        controle = Robolectric.buildActivity(DesafiosActivity.class, new Intent(ctx, DesafiosActivity.class)).setup();
        tela = controle.get();
        // The spinner goes GONE at the end of the load whether it succeeded or failed; the offline
        // test also relies on abrir returning.
        esperar(() -> tela.findViewById(R.id.pbCarregando).getVisibility() == View.GONE);
    }

    /**
     * Reads the adapter's data list rather than the views, so items that are not laid out are
     * still counted.
     */
    private List<Integer> ids(int lista) {
        List<Integer> ids = new ArrayList<>();
        for (DesafioObj desafio : adapter(lista).getDesafiosList()) {
            ids.add(desafio.getId());
        }
        return ids;
    }

    private DesafioAdapter adapter(int lista) {
        // Assumes each list's adapter is a DesafioAdapter; any other adapter throws
        // ClassCastException here.
        return (DesafioAdapter) ((RecyclerView) tela.findViewById(lista)).getAdapter();
    }

    private String texto(View view, int id) {
        TextView texto = view.findViewById(id);
        // Returns null when the view has no TextView with that id, so a missing field fails an
        // assertEquals instead of throwing.
        return texto == null ? null : texto.getText().toString();
    }

    private int visibilidade(int id) {
        return tela.findViewById(id).getVisibility();
    }

    private View cartao(int lista, int posicao) {
        // findViewHolderForAdapterPosition returns null for positions that are not laid out, so
        // only the first cards of a list can be reached this way.
        return ((RecyclerView) tela.findViewById(lista)).findViewHolderForAdapterPosition(posicao).itemView;
    }

    private View folha() {
        // The latest dialog is the sheet opened by the last click; its content root is where its
        // own views are looked up.
        return ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
    }

    private JsonObject desafioNoServidor(int id) {
        // Linear scan of the server's "desafios" array. It returns the live JsonObject, so
        // addProperty on the result changes what the server answers next. It returns null when no
        // id matches.
        for (JsonElement item : servidor.dados.getAsJsonArray("desafios")) {
            if (item.getAsJsonObject().get("id").getAsInt() == id) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void abrirMostraOsDesafiosDoServidor() throws Exception {
        abrir();
        // Position 0 of Atuais is the active challenge, id 3, as the ordering test shows.
        View ativo = cartao(R.id.recyclerAtuais, 0);
        assertEquals("Maratona", texto(ativo, R.id.txtNome));
        assertEquals("R$ 80,00", texto(ativo, R.id.txtRecompensa));
        assertEquals("12/30", texto(ativo, R.id.txtProgresso));
        // Position 1 of Anteriores is id 1; a finished goal shows the meta_batida text in place of
        // a count.
        assertEquals(ctx.getString(R.string.meta_batida), texto(cartao(R.id.recyclerAnteriores, 1), R.id.txtProgresso));
        // Opening stores the active id and its progress in TaxiSetupObj, which the map screen's
        // chip reads.
        assertEquals(Integer.valueOf(3), TaxiSetupObj.carregar(ctx).getDesafioAtivoId());
        assertEquals("12/30", TaxiSetupObj.carregar(ctx).getProgressoDesafioAtivo());
        assertEquals(View.GONE, visibilidade(R.id.txtMensagemTopo));
        assertEquals(View.GONE, visibilidade(R.id.txtNenhumDisponivel));
    }

    @Test
    public void separaOrdenaEDeixaDeForaDatasInvalidas() throws Exception {
        abrir();
        // active first, then later end dates; id 7's dates don't parse
        assertEquals(Arrays.asList(2, 1), ids(R.id.recyclerAnteriores));
        assertEquals(Arrays.asList(3, 4, 5), ids(R.id.recyclerAtuais));
        assertEquals(Arrays.asList(6), ids(R.id.recyclerProximos));
    }

    @Test
    public void falhaAoCarregarMostraOErroETentarNovamenteCarrega() throws Exception {
        // The current network is saved so it can be restored before the retry; with none active,
        // the first load fails.
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo rede = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        abrir();
        assertEquals(View.VISIBLE, visibilidade(R.id.txtMsgErro));
        // A failed load leaves Atuais empty.
        assertEquals(0, ids(R.id.recyclerAtuais).size());

        shadowOf(cm).setActiveNetworkInfo(rede);
        tela.findViewById(R.id.btnTentarNovamente).performClick();
        // Once the network is back, the retry brings in the three current challenges: 3, 4 and 5.
        esperar(() -> ids(R.id.recyclerAtuais).size() == 3);
        assertEquals(View.GONE, visibilidade(R.id.txtMsgErro));
        assertEquals(View.GONE, visibilidade(R.id.btnTentarNovamente));
    }

    @Test
    public void aceitarDesafioPausaOAtivoEGuardaOProgresso() throws Exception {
        abrir();
        // Position 1 is challenge 4; because 3 is active, the tap asks whether to pause it.
        cartao(R.id.recyclerAtuais, 1).performClick();
        assertEquals(ctx.getString(R.string.pausar_desafio_atual_pergunta), texto(folha(), R.id.txtTitulo));
        folha().findViewById(R.id.btnPositivo).performClick();
        // The new id is stored only after the server answers, hence the wait.
        esperar(() -> Integer.valueOf(4).equals(TaxiSetupObj.carregar(ctx).getDesafioAtivoId()));

        // The accepted challenge moves to the top and the paused one to the end: 4, 5, 3.
        assertEquals(Arrays.asList(4, 5, 3), ids(R.id.recyclerAtuais));
        assertTrue(adapter(R.id.recyclerAtuais).getDesafiosList().get(0).isAtivo());
        assertFalse(adapter(R.id.recyclerAtuais).getDesafiosList().get(2).isAtivo());
        // The server keeps the body of each participarDesafio request; the id is sent as the
        // string "4".
        assertEquals("4", servidor.dados.getAsJsonObject("recebidos").getAsJsonArray("taxista/participarDesafio")
                .get(0).getAsJsonObject().get("id").getAsString());
        // Accepting another challenge leaves the former active one marked PAUSADO on the server.
        assertEquals("PAUSADO", desafioNoServidor(3).get("status").getAsString());
        // what the map's chip reads on its next start
        String salvo = ctx.getSharedPreferences("drivermachine_setup", Context.MODE_PRIVATE).getString(TaxiSetupObj.class.getName(), null);
        // Parsing the raw preference checks what was written to disk, not only the object in
        // memory; "0/10" is challenge 4's progress.
        TaxiSetupObj guardado = new Gson().fromJson(salvo, TaxiSetupObj.class);
        assertEquals(Integer.valueOf(4), guardado.getDesafioAtivoId());
        assertEquals("0/10", guardado.getProgressoDesafioAtivo());
    }

    @Test
    public void recusaMostraAMensagemDoServidor() throws Exception {
        abrir();
        // The status changes after the list has loaded, so the screen still offers challenge 4 and
        // the server refuses it on accept.
        desafioNoServidor(4).addProperty("status", "FINALIZADO");
        cartao(R.id.recyclerAtuais, 1).performClick();
        folha().findViewById(R.id.btnPositivo).performClick();
        esperar(() -> "Este desafio não está mais disponível.".equals(texto(folha(), R.id.txtDescricao)));
        // A refusal changes nothing locally: 3 stays active and the order stays 3, 4, 5.
        assertEquals(Integer.valueOf(3), TaxiSetupObj.carregar(ctx).getDesafioAtivoId());
        assertEquals(Arrays.asList(3, 4, 5), ids(R.id.recyclerAtuais));
    }

    @Test
    public void semDesafioAtivoPedeUmToqueEOAceitoVaiParaOTopo() throws Exception {
        // With 3 paused and 6 cancelled before opening, no challenge is active and none is
        // scheduled.
        desafioNoServidor(3).addProperty("status", "PAUSADO");
        desafioNoServidor(6).addProperty("status", "CANCELADO");
        abrir();
        assertEquals(View.VISIBLE, visibilidade(R.id.txtMensagemTopo));
        assertEquals(View.VISIBLE, visibilidade(R.id.txtNenhumProgramado));
        // With no active challenge, the paused 3 still comes last.
        assertEquals(Arrays.asList(4, 5, 3), ids(R.id.recyclerAtuais));

        cartao(R.id.recyclerAtuais, 1).performClick();
        // The title asks to accept rather than to pause, since nothing is active.
        assertEquals(ctx.getString(R.string.aceitar_desafio_pergunta), texto(folha(), R.id.txtTitulo));
        folha().findViewById(R.id.btnPositivo).performClick();
        esperar(() -> Integer.valueOf(5).equals(TaxiSetupObj.carregar(ctx).getDesafioAtivoId()));
        assertEquals(Arrays.asList(5, 4, 3), ids(R.id.recyclerAtuais));
        assertEquals(View.GONE, visibilidade(R.id.txtMensagemTopo));
        // "5/15" is the progress the server holds for challenge 5.
        assertEquals("5/15", TaxiSetupObj.carregar(ctx).getProgressoDesafioAtivo());
    }

    @Test
    public void abasEDeslizarMudamDeListaEProgramadoNaoAbre() throws Exception {
        abrir();
        View listas = tela.findViewById(R.id.scrollListas);
        // Each list fills one page of this width, so the tabs scroll to 0, largura and 2 ×
        // largura; with a width of 480, Proximos is at 960.
        int largura = listas.getWidth();
        tela.findViewById(R.id.txtTabProximos).performClick();
        assertEquals(2 * largura, listas.getScrollX());
        cartao(R.id.recyclerProximos, 0).performClick();
        // Scheduled challenges can't be accepted; the tap only shows the "not available yet" text.
        assertEquals(ctx.getString(R.string.desafio_nao_disponivel_ainda), texto(folha(), R.id.txtDescricao));
        // Closed so the next tab click and swipe reach the screen, not the sheet.
        ShadowDialog.getLatestDialog().dismiss();

        tela.findViewById(R.id.txtTabAnteriores).performClick();
        assertEquals(0, listas.getScrollX());
        // a slow swipe to the left, of more than half a page, settles on Atuais
        long t = SystemClock.uptimeMillis();
        // The drag moves 260 px to the left in steps 500 ms apart, so the finger's speed at
        // release is low.
        float[] xs = {300, 250, 150, 40, 40};
        for (int i = 0; i < xs.length; i++) {
            int acao = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState; every
            // event shares downTime t.
            listas.dispatchTouchEvent(MotionEvent.obtain(t, t + 500 * i, acao, xs[i], 100, 0));
        }
        // The UP comes at the same x as the last move, 500 ms later, so the last step adds no
        // speed.
        listas.dispatchTouchEvent(MotionEvent.obtain(t, t + 2500, MotionEvent.ACTION_UP, 40, 100, 0));
        esperar(() -> listas.getScrollX() == largura);
        // The selected tab is the one drawn in bold.
        assertSame(Typeface.DEFAULT_BOLD, ((TextView) tela.findViewById(R.id.txtTabAtuais)).getTypeface());
        assertNotSame(Typeface.DEFAULT_BOLD, ((TextView) tela.findViewById(R.id.txtTabAnteriores)).getTypeface());
    }

    @Test
    // a phone of 0.75 pixels a dp
    @Config(qualifiers = "ldpi")
    public void deslizarEmTelaDeBaixaDensidadeAssentaNaLista() throws Exception {
        abrir();
        View listas = tela.findViewById(R.id.scrollListas);
        int largura = listas.getWidth();
        tela.findViewById(R.id.txtTabAnteriores).performClick();
        long t = SystemClock.uptimeMillis();
        // Positions are fractions of the page width, 0.9 down to 0.1, so the drag covers 80% of a
        // page at any density; with a width of 240 px it runs from 216 to 24.
        float[] xs = {0.9f, 0.7f, 0.4f, 0.1f, 0.1f};
        for (int i = 0; i < xs.length; i++) {
            int acao = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            listas.dispatchTouchEvent(MotionEvent.obtain(t, t + 500 * i, acao, xs[i] * largura, 50, 0));
        }
        listas.dispatchTouchEvent(MotionEvent.obtain(t, t + 2500, MotionEvent.ACTION_UP, 0.1f * largura, 50, 0));
        // Settling on Atuais means scrollX equals one page width.
        esperar(() -> listas.getScrollX() == largura);
        assertSame(Typeface.DEFAULT_BOLD, ((TextView) tela.findViewById(R.id.txtTabAtuais)).getTypeface());
    }
}
