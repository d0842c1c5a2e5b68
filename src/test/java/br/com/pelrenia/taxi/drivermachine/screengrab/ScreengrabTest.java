/*
 * Opens ScreengrabActivity against the local server and checks the sample rides and deliveries it
 * shows. It covers the list with its tab count, the pending tab leading to the accept screen, and
 * the countdown leading to the follow-up screen. Before each test the server's configuration turns
 * usarWebsocket off. A test may change the configuration further before abrir builds the activity,
 * since the screen asks for it when it starts. A server that is not running makes the screen fail
 * with an exception.
 */
package br.com.pelrenia.taxi.drivermachine.screengrab;

import static br.com.pelrenia.taxi.drivermachine.Apoio.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.pelrenia.taxi.drivermachine.Apoio;
import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.servidor.ServidorStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreengrabTest {

    private final Application ctx = RuntimeEnvironment.getApplication();
    private ServidorStandIn servidor;
    private ScreengrabActivity tela;

    @Before
    public void iniciar() throws Exception {
        Apoio.novoProcesso();
        servidor = Apoio.iniciarServidor(ctx);
        // Set before any activity is built, so the configuration the screen receives never asks
        // for a websocket.
        servidor.dados.getAsJsonObject("configuracao").addProperty("usarWebsocket", false);
    }

    @After
    public void parar() throws Exception {
        servidor.parar();
    }

    private void abrir() {
        // Builds from an explicit intent and runs setup, so the screen asks for its configuration
        // at once.
        tela = Robolectric.buildActivity(ScreengrabActivity.class, new Intent(ctx, ScreengrabActivity.class)).setup().get();
    }

    private ListView lista() {
        return tela.findViewById(R.id.listaCorridas);
    }

    private String texto(View tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    @Test
    public void listaComAsEntregasDeExemplo() throws Exception {
        // Delivery-only mode changes the list's title to deliveries.
        servidor.dados.getAsJsonObject("configuracao").addProperty("faz_somente_entregas", true);
        abrir();
        // The adapter appears only after the configuration arrives, so the test waits for it.
        esperar(() -> lista().getAdapter() != null);
        assertEquals(2, lista().getAdapter().getCount());
        // The available tab's label carries the count of the two sample items.
        assertEquals("Disponíveis (2)", texto(tela.getWindow().getDecorView(), R.id.txtTabDisponiveis));
        assertEquals("Entregas", texto(tela.getWindow().getDecorView(), R.id.txtListaCorridas));
        lista().measure(0, 0);
        // A ListView creates row views only when laid out, so it is measured and laid out by hand
        // before the first row is read.
        lista().layout(0, 0, 1000, 2000);
        assertEquals("Obs.: 0,4 km, Retorno", texto(lista().getChildAt(0), R.id.txtObs));
    }

    @Test
    public void pendentesLevaAoAceiteEContagemAoAcompanhamento() throws Exception {
        abrir();
        esperar(() -> lista().getAdapter() != null);
        assertEquals("Corridas", texto(tela.getWindow().getDecorView(), R.id.txtListaCorridas));
        // The pending tab replaces the ride list with the accept screen.
        tela.findViewById(R.id.txtTabPendentes).performClick();

        View aceite = tela.findViewById(R.id.clTelaAceite);
        // The ride list's layout is no longer in the hierarchy at all, not merely hidden.
        assertNull(tela.findViewById(R.id.clTelaCorridas));
        assertEquals("Táxi Central", texto(aceite, R.id.txtHeader));
        assertEquals("1471", texto(aceite, R.id.os));
        RecyclerView rota = aceite.findViewById(R.id.rvRota);
        rota.measure(0, 0);
        // Laid out by hand so the RecyclerView binds its rows before they are read.
        rota.layout(0, 0, 1000, 1000);
        assertEquals(2, rota.getAdapter().getItemCount());
        assertEquals("Embarque", texto(rota.getChildAt(0), R.id.txtTitulo));
        // Two stops: boarding first, then the destination address.
        assertEquals("Avenida Rio Branco, 174", texto(rota.getChildAt(1), R.id.txtEndereco));
        assertTrue(rota.getChildAt(0).findViewById(R.id.txtTitulo).isShown());
        assertTrue(rota.getChildAt(1).findViewById(R.id.txtEndereco).isShown());

        // Tapping the countdown moves to the follow-up view: the accept view is hidden and the
        // follow-up view is shown.
        aceite.findViewById(R.id.txtCountdown).performClick();
        View acompanhamento = tela.findViewById(R.id.clTelaAcompanhamento);
        assertEquals(View.GONE, aceite.getVisibility());
        assertEquals(View.VISIBLE, acompanhamento.getVisibility());
        assertEquals("Vá até José", texto(acompanhamento, R.id.txtHeader));
        assertEquals("Em frente à loja de roupas", texto(acompanhamento, R.id.txtRefPartida));
        assertEquals("Solicitada às 10:00hs", texto(acompanhamento, R.id.txtDataHoraSolicitacao));
        assertEquals("Percurso: 0,4 km", texto(acompanhamento, R.id.txtDistanciaPercurso));
        assertEquals("Cheguei ao local", texto(acompanhamento, R.id.txtRegistro));
        // The company block is hidden for this sample ride.
        assertEquals(View.GONE, acompanhamento.findViewById(R.id.layEmpresa).getVisibility());
    }

    @Test
    public void falhaNaConfiguracaoParaATela() throws Exception {
        // With the server stopped, the configuration request cannot succeed.
        servidor.parar();
        RuntimeException erro = assertThrows(RuntimeException.class, () -> {
            abrir();
            // The condition never holds, so the test passes only if the failure is thrown while
            // opening the screen or while waiting.
            esperar(() -> false);
        });
        assertEquals("Falha ao obter configuração da bandeira", erro.getMessage());
    }
}
