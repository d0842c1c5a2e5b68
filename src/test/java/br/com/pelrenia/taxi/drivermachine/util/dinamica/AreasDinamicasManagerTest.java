/*
 * Drives the AreasDinamicasManager singleton, reset before each test, against a server that Apoio
 * starts. Each test sets a position, starts a search, and then checks what the callback map draws,
 * what the server recorded under dados.recebidos, and which errors reach onError. Time moves only
 * through the main Looper's shadow clock, so passar steps through the waits between queries, while
 * esperar and consulta poll for work done off the main thread. The map keeps its drawn tags in the
 * manager's own sets, and limparDados resets the manager after each test.
 */
package br.com.pelrenia.taxi.drivermachine.util.dinamica;

import static br.com.pelrenia.taxi.drivermachine.Apoio.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import br.com.pelrenia.taxi.drivermachine.Apoio;
import br.com.pelrenia.taxi.drivermachine.gps.GPSDataObj;
import br.com.pelrenia.taxi.drivermachine.servidor.ServidorStandIn;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The manager's rules against the stand-in, with a map that keeps the drawn tags as the
 * fragment does.
 */
@RunWith(RobolectricTestRunner.class)
public class AreasDinamicasManagerTest {

    private final Application ctx = RuntimeEnvironment.getApplication();
    private ServidorStandIn servidor;
    private AreasDinamicasManager manager;
    private final List<String> erros = new ArrayList<>();
    /**
     * Holds the last value passed to the inside-area callback; it stays null until the manager
     * reports one.
     */
    private Boolean dentro;

    private final IAreaDinamicaCallback mapa = new IAreaDinamicaCallback() {
        public void onAtualizarArea(String tag, double fator) { }

        public void onAtualizarAreaAutomatica(String tag, double fator) { }

        // A tag that is already drawn is not drawn again. Each newly drawn manual area is handed
        // back, so the manager can tell which automatic cells lie inside it.
        public void onDesenharArea(String tag, double[][] vertices, double fator) {
            if (manager.getTagsAreasDesenhadas().contains(tag)) return;
            manager.getTagsAreasDesenhadas().add(tag);
            manager.verificarAreaAutomaticaDentroManual(vertices);
        }

        public void onDesenharAreaAutomatica(String tag, double[][] vertices, double fator) {
            // An automatic cell is skipped when it is already drawn or when its vertices fall
            // inside a drawn manual area, which is how c1 stays hidden in the first test.
            if (manager.getTagsAreasAutomaticasDesenhadas().contains(tag)
                    || manager.isAreaAutomaticaDentroManual(AreasDinamicasUtil.converterArrayVertices(vertices))) return;
            manager.getTagsAreasAutomaticasDesenhadas().add(tag);
        }

        public void onRemoverArea(String tag) {
            manager.getTagsAreasDesenhadas().remove(tag);
        }

        public void onRemoverAreaAutomatica(String tag) {
            manager.getTagsAreasAutomaticasDesenhadas().remove(tag);
        }

        // The error is resolved to text so tests can compare the message itself.
        public void onError(int mensagemResId) {
            erros.add(ctx.getString(mensagemResId));
        }
    };

    @Before
    public void iniciar() throws Exception {
        // Resetting the process state and the static instance field makes getInstance build a
        // fresh manager with this test's context.
        Apoio.novoProcesso();
        Apoio.limparSingleton(AreasDinamicasManager.class, "instance");
        servidor = Apoio.iniciarServidor(ctx);
        // All area queries go out as this logged-in driver.
        Apoio.logar(ctx, "101", "api-token-joao-101");
        manager = AreasDinamicasManager.getInstance(ctx);
        manager.setDentroAreaCallback(d -> dentro = d);
    }

    @After
    public void parar() throws Exception {
        manager.limparDados();
        servidor.parar();
    }

    private void buscar(double lat, double lng) {
        // GPSDataObj takes the longitude first, then the latitude.
        manager.setPosition(new GPSDataObj(lng, lat));
        // Each call asks the manager to start or resume its area search, with the map above as the
        // callback.
        manager.buscarAreas(3, false, mapa);
    }

    private JsonArray recebidos(String caminho) {
        JsonArray lista = servidor.dados.getAsJsonObject("recebidos").getAsJsonArray(caminho);
        // A path the server has never been called on has no array yet, so an empty one keeps size
        // checks at 0.
        return lista == null ? new JsonArray() : lista;
    }

    private static void passar(int segundos) {
        // Advancing the main Looper's clock runs every delayed post that falls due in that span,
        // which is how the manager's timers fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(segundos));
    }

    @Test
    public void verticesBuscadosUmaVezManuaisPorTagAutomaticasJuntasDentroDaManualNaoDesenhada() throws Exception {
        buscar(-30.03, -51.22);
        esperar(() -> manager.getTagsAreasDesenhadas().size() == 2
                && manager.getTagsAreasAutomaticasDesenhadas().contains("c2"));
        JsonArray manuais = recebidos("taxista/areaDinamicaVertices");
        // Each manual tag gets one request of its own, in the order centro, then rodoviaria.
        assertEquals(2, manuais.size());
        assertEquals("centro", manuais.get(0).getAsJsonObject().get("tag").getAsString());
        assertEquals("rodoviaria", manuais.get(1).getAsJsonObject().get("tag").getAsString());
        JsonArray automaticas = recebidos("taxista/areaDinamicaAutomaticaVertices");
        assertEquals(1, automaticas.size());
        // The automatic cells are fetched together in one request, with their tags joined by
        // commas.
        assertEquals("c1,c2", automaticas.get(0).getAsJsonObject().get("celulas").getAsString());
        // c1 lies inside the manual area "centro", so only that one shows there.
        assertFalse(manager.getTagsAreasAutomaticasDesenhadas().contains("c1"));
        // The position is reported as inside an area once the drawing is done.
        assertEquals(Boolean.TRUE, dentro);

        // The next start draws from the stored vertices without asking for them.
        manager.limparDados();
        // Clearing this means the TRUE checked below must come from the second start.
        dentro = null;
        buscar(-30.03, -51.22);
        esperar(() -> manager.getTagsAreasDesenhadas().size() == 2);
        esperar(() -> manager.getTagsAreasAutomaticasDesenhadas().contains("c2"));
        // The counts are still 2 and 1, so the second drawing came from stored vertices without
        // new requests.
        assertEquals(2, recebidos("taxista/areaDinamicaVertices").size());
        assertEquals(1, recebidos("taxista/areaDinamicaAutomaticaVertices").size());
        assertEquals(Boolean.TRUE, dentro);
    }

    @Test
    public void areaAutomaticaInativaSaiAposBuscaDeVertices() throws Exception {
        buscar(-30.03, -51.22);
        esperar(() -> manager.getTagsAreasDesenhadas().size() == 2
                && manager.getTagsAreasAutomaticasDesenhadas().contains("c2"));
        JsonObject dinamica = servidor.dados.getAsJsonObject("dinamica");
        // c3 reuses c2's geometry and differs only by its tag. After this, the active list holds
        // c3 alone.
        dinamica.getAsJsonObject("celulas").add("c3", dinamica.getAsJsonObject("celulas").get("c2"));
        JsonObject c3 = new JsonObject();
        c3.addProperty("tag", "c3");
        c3.addProperty("fatorDinamica", 1.2);
        JsonArray ativas = new JsonArray();
        ativas.add(c3);
        dinamica.add("areasAutomaticasAtivas", ativas);

        // The next query, due after 60 s, lists c3 as the only active cell. Its vertices are then
        // fetched and drawn, and c2 is removed.
        passar(60);
        esperar(() -> manager.getTagsAreasAutomaticasDesenhadas().contains("c3"));
        assertFalse(manager.getTagsAreasAutomaticasDesenhadas().contains("c2"));
    }

    /** Waits for the n-th area query and for its answer to be handled. */
    private void consulta(int n) throws InterruptedException {
        esperar(() -> recebidos("taxista/areasDinamicas").size() == n);
        // The 300 ms sleep lets the response reach the main queue before idle runs it.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void umaConsultaPendentePorVez() throws Exception {
        buscar(-30.03, -51.22);
        esperar(() -> manager.getTagsAreasDesenhadas().size() == 2
                && manager.getTagsAreasAutomaticasDesenhadas().contains("c2"));
        // The screen resumes while the next query waits.
        buscar(-30.03, -51.22);
        // The second buscar must not add a query of its own: after 60 s there are exactly two
        // queries, then one more for each 30 s step.
        passar(60);
        consulta(2);
        for (int n = 3; n <= 5; n++) {
            passar(30);
            consulta(n);
        }
    }

    @Test
    public void tresRespostasComErroSeguidasParamABusca() throws Exception {
        // An array lets the route lambda read a flag that the test flips.
        boolean[] falhar = {true};
        JsonObject semAreas = new JsonObject();
        semAreas.add("response", new JsonObject());
        servidor.rota("taxista/areasDinamicas", (corpo, request) ->
                falhar[0] ? ServidorStandIn.erro(500, "Falha") : ServidorStandIn.ok(semAreas.deepCopy()));
        buscar(-30.01, -51.20);
        consulta(1);
        passar(60);
        // Queries 1 and 2 both fail, so there are two failures in a row.
        consulta(2);
        // A good answer in between starts the count again.
        falhar[0] = false;
        passar(60);
        consulta(3);
        falhar[0] = true;
        passar(60);
        consulta(4);
        passar(60);
        consulta(5);
        // Queries 4 and 5 fail, but that is only two in a row since the success at query 3, so no
        // error is shown yet.
        assertTrue(erros.isEmpty());
        passar(60);
        consulta(6);
        // The third failure in a row, at query 6, reports exactly one error.
        assertEquals(1, erros.size());
        assertEquals("Não foi possível obter as áreas dinâmicas.", erros.get(0));
        passar(300);
        Thread.sleep(300);
        // Five more minutes bring no new query, so the search stopped after the sixth.
        assertEquals(6, recebidos("taxista/areasDinamicas").size());
    }

    @Test
    public void semRedeATerceiraTentativaParaABusca() throws Exception {
        // From here on there is no active network.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        buscar(-30.03, -51.22);
        passar(15);
        buscar(-30.03, -51.22);
        passar(15);
        // Two attempts 15 s apart without a network raise no error; the third one reports it at
        // once.
        assertTrue(erros.isEmpty());
        buscar(-30.03, -51.22);
        assertEquals(1, erros.size());
    }

    @Test
    public void posicaoPerdidaNaHoraDaConsultaNaoTravaAProximaBusca() throws Exception {
        buscar(-30.03, -51.22);
        esperar(() -> manager.getTagsAreasDesenhadas().size() == 2
                && manager.getTagsAreasAutomaticasDesenhadas().contains("c2"));
        // The position is 0,0 when the 60 s query falls due, and the search must not stay stuck:
        // the next buscar with a real position still produces query 2.
        manager.setPosition(new GPSDataObj(0, 0));
        passar(60);
        buscar(-30.03, -51.22);
        consulta(2);
        // The areas are drawn now, so the next query waits the server's 30 s.
        manager.setPosition(new GPSDataObj(0, 0));
        passar(30);
        buscar(-30.03, -51.22);
        consulta(3);
    }

    @Test
    public void posicaoPerdidaNaNovaTentativaSemRedeNaoTravaAProximaBusca() throws Exception {
        ConnectivityManager conexao = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo rede = conexao.getActiveNetworkInfo();
        // The network is gone for the first try, the position is lost during the retry wait, and
        // the network is back before the 15 s pass.
        shadowOf(conexao).setActiveNetworkInfo(null);
        buscar(-30.03, -51.22);
        manager.setPosition(new GPSDataObj(0, 0));
        shadowOf(conexao).setActiveNetworkInfo(rede);
        passar(15);
        buscar(-30.03, -51.22);
        // The first query to reach the server comes from the later buscar, so the lost-position
        // retry left nothing blocking it.
        consulta(1);
    }
}
