/*
 * Robolectric tests of MainTaxistaActivity's dynamic-area map and its buttons, run against a
 * ServidorStandIn. iniciar resets the process state and the AreasDinamicasManager singleton, logs
 * in, turns the websocket off in the server's configuration and turns on the screen's features. It
 * then grants fine location, enables GPS and simulates a first fix before retrieval starts. abrir
 * builds the activity, gets the map from DinamicaAreaFragment's child SupportMapFragment and waits
 * for a first marker. Tests then edit servidor.dados and move the main looper's clock with passar,
 * so the periodic refreshes run. parar finishes the screen and stops MessageController's services
 * before the server.
 */
package br.com.pelrenia.taxi.drivermachine.taxista;

import static br.com.pelrenia.taxi.drivermachine.Apoio.esperar;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import br.com.pelrenia.taxi.drivermachine.Apoio;
import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.obj.GCM.MessageController;
import br.com.pelrenia.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.pelrenia.taxi.drivermachine.servidor.ServidorStandIn;
import br.com.pelrenia.taxi.drivermachine.util.dinamica.AreasDinamicasManager;
import br.com.pelrenia.taxi.drivermachine.util.location.LocationGooglePlayRetriever;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The dynamic-areas map on the main screen, as the driver sees it, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DinamicaAreaTest {

    private final Application ctx = RuntimeEnvironment.getApplication();
    /**
     * Its shadow is used to enable GPS and to inject the positions that posicionar builds.
     */
    private final LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
    private ServidorStandIn servidor;
    private MainTaxistaActivity tela;
    /**
     * Set by the getMapAsync callback in abrir; null until the map is ready.
     */
    private GoogleMap mapa;

    @Before
    public void iniciar() throws Exception {
        Apoio.novoProcesso();
        // The static "instance" is cleared so areas loaded in an earlier test don't carry over.
        Apoio.limparSingleton(AreasDinamicasManager.class, "instance");
        servidor = Apoio.iniciarServidor(ctx);
        Apoio.logar(ctx, "101", "api-token-joao-101");
        servidor.dados.getAsJsonObject("configuracao").addProperty("usarWebsocket", false);
        ConfiguracaoTaxistaSetupObj config = ConfiguracaoTaxistaSetupObj.carregar(ctx);
        config.setExibir_tela_dinamica_area(true);
        config.setExibirDesafios(true);
        config.setSiglaMoeda("R$");
        config.setPossuiCadastroCompleto(true);
        config.setPermite_escolher_desconto_maximo(true);
        shadowOf(ctx).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A fix is simulated before retrieval starts, so the first position is -30.03, -51.22,
        // where the marker and camera checks expect it.
        posicionar(-30.03, -51.22);
        LocationGooglePlayRetriever.getInstance(ctx).startRetrieval();
    }

    @After
    public void parar() throws Exception {
        if (tela != null) {
            tela.finish();
        }
        MessageController.getInstance(ctx).pararServicos();
        servidor.parar();
    }

    private void posicionar(double lat, double lng) {
        Location local = new Location(LocationManager.GPS_PROVIDER);
        local.setLatitude(lat);
        local.setLongitude(lng);
        local.setTime(System.currentTimeMillis());
        // Both clocks carry the current time, so the fix is as new as the moment it is simulated.
        local.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(local);
    }

    private void abrir() throws Exception {
        tela = Robolectric.buildActivity(MainTaxistaActivity.class, new Intent(ctx, MainTaxistaActivity.class)).setup().get();
        DinamicaAreaFragment dinamica = (DinamicaAreaFragment) tela.getSupportFragmentManager().findFragmentById(R.id.frameDinamica);
        ((SupportMapFragment) dinamica.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> mapa = m);
        // Waiting on mapa first avoids reading markers before the callback runs.
        esperar(() -> mapa != null && mapa.getMarkers().size() > 0);
    }

    private List<String> rotulos() {
        List<String> rotulos = new ArrayList<>();
        for (Marker marcador : mapa.getMarkers()) {
            // Untitled markers are left out, so only the area labels remain.
            if (marcador.getTitle() != null) {
                rotulos.add(marcador.getTitle());
            }
        }
        // sort(null) uses String's natural order, so "1,2x" < "1,5x" < "2,0x" whatever order the
        // markers were added in.
        rotulos.sort(null);
        return rotulos;
    }

    private String texto(int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    private void passar(int segundos) {
        // idleFor moves the looper's clock forward and runs every task due within that time, so
        // the screen's timers fire without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(segundos));
    }

    private Intent proximaTela(int id) {
        tela.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees the next screen
        // started.
        return shadowOf(tela).getNextStartedActivity();
    }

    @Test
    public void mapaMostraAsAreasAtualizaRemoveEParaAposErros() throws Exception {
        abrir();
        // Manual areas centro and rodoviaria, and automatic c2; c1 lies inside centro.
        esperar(() -> rotulos().size() == 3);
        // Factors are drawn with a comma and an "x": 1.2 becomes "1,2x".
        assertEquals(List.of("1,2x", "1,5x", "2,0x"), rotulos());
        assertEquals(3, mapa.getPolygons().size());
        assertEquals(new LatLng(-30.03, -51.22), mapa.getMarkers().get(0).getPosition());
        assertEquals(new LatLng(-30.03, -51.22), mapa.getCameraPosition().target);
        // The SHARED_PREFS visibility flag is not set here, so the earnings text reads 0,00; the
        // next test sets it and sees the balance.
        assertEquals("0,00", texto(R.id.txtText));

        JsonObject dinamica = servidor.dados.getAsJsonObject("dinamica");
        JsonArray manuais = new JsonArray();
        // Only area centro is kept, now with factor 2.5; the other entries of areasAtivas are
        // dropped.
        for (JsonElement area : dinamica.getAsJsonArray("areasAtivas")) {
            if ("centro".equals(area.getAsJsonObject().get("tag").getAsString())) {
                area.getAsJsonObject().addProperty("fatorDinamica", 2.5);
                manuais.add(area);
            }
        }
        dinamica.add("areasAtivas", manuais);
        passar(60);
        // Sixty seconds of looper time let the next refresh run; the labels that remain are 1,2x
        // and centro's new 2,5x.
        esperar(() -> rotulos().equals(List.of("1,2x", "2,5x")));
        assertEquals(2, mapa.getPolygons().size());
        // The alpha is masked off the resource colour so only RGB remains; the fill is expected at
        // alpha 0x70, e.g. 0xFFAA0000 becomes 0x70AA0000.
        int corAlta = ctx.getColor(R.color.dinamica_fator_alto) & 0xffffff;
        for (Polygon area : mapa.getPolygons()) {
            // Only the polygon at z-index 2 is checked against the high-factor colour.
            if (area.getZIndex() == 2f) {
                assertEquals(0x70000000 | corAlta, area.getFillColor());
            }
        }

        // From here on, every areasDinamicas request gets a 500 answer.
        servidor.rota("taxista/areasDinamicas", (corpo, request) -> ServidorStandIn.erro(500, "Falha"));
        // Up to three refresh rounds, each with 60 s of looper time, a real half-second sleep for
        // the request to come back and an idle to run its callback; the loop stops as soon as a
        // toast appears.
        for (int i = 0; i < 3 && ShadowToast.getTextOfLatestToast() == null; i++) {
            passar(60);
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
        }
        esperar(() -> ctx.getString(R.string.erroObterAreasDinamicas).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void botaoDeGanhosMostraOSaldoEAbreAtividades() throws Exception {
        // commit() writes at once, so the flag is in place when the screen starts.
        ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit()
                .putBoolean(AtividadesActivity.SHARED_PREFS_VISIBILIDADE_VALORES, true).commit();
        abrir();
        // The balance is shown in Brazilian format: 1234.5 becomes "1.234,50".
        esperar(() -> "1.234,50".equals(texto(R.id.txtText)));
        assertEquals("R$", texto(R.id.txtPreText));
        assertEquals(AtividadesActivity.class.getName(), proximaTela(R.id.btnEstatisticas).getComponent().getClassName());
    }

    @Test
    public void desafioMostraOProgressoAvisaOFimEAbreDesafios() throws Exception {
        TaxiSetupObj taxiObj = TaxiSetupObj.carregar(ctx);
        taxiObj.setDesafioAtivoId(3);
        // The stored 11/30 is replaced by the 12/30 that the server reports once the screen loads.
        taxiObj.setProgressoDesafioAtivo("11/30");
        abrir();
        esperar(() -> "12/30".equals(texto(R.id.txtDesafios)));

        for (JsonElement desafio : servidor.dados.getAsJsonArray("desafios")) {
            if (desafio.getAsJsonObject().get("id").getAsInt() == 3) {
                // Challenge 3 is marked finished on the server, and 120 s of looper time lets the
                // screen's next check see it.
                desafio.getAsJsonObject().addProperty("status", "FINALIZADO");
            }
        }
        passar(120);
        esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog folha = ShadowDialog.getLatestDialog();
        assertEquals("Desafio concluído!", ((TextView) folha.findViewById(R.id.txtTitulo)).getText().toString());
        // 80,00 is challenge 3's reward, the same one the challenges screen shows.
        assertEquals("Você ganhou R$ 80,00 em créditos.", ((TextView) folha.findViewById(R.id.txtDescricao)).getText().toString());
        esperar(() -> "Desafios".equals(texto(R.id.txtDesafios)));
        // Once the challenge ends, the stored active id is cleared and the chip goes back to its
        // plain label.
        assertEquals(null, TaxiSetupObj.carregar(ctx).getDesafioAtivoId());
        // The sheet is closed so the click reaches the chip underneath.
        folha.dismiss();
        assertEquals(DesafiosActivity.class.getName(), proximaTela(R.id.clDesafios).getComponent().getClassName());
    }

    @Test
    public void botoesAbremAsTelasEArrastarOMapaMostraORecentralizar() throws Exception {
        // An incomplete registration shows the badge on the menu.
        ConfiguracaoTaxistaSetupObj.carregar(ctx).setPossuiCadastroCompleto(false);
        abrir();
        assertEquals(View.VISIBLE, tela.findViewById(R.id.viewBadge).getVisibility());
        assertEquals(PreferenciasCorridaActivity.class.getName(), proximaTela(R.id.layPreferenciasCorrida).getComponent().getClassName());
        assertEquals(ConfiguracaoTaxistaActivity.class.getName(), proximaTela(R.id.layMenu).getComponent().getClassName());

        View recentralizar = tela.findViewById(R.id.layCentralizarGPS);
        assertEquals(View.GONE, recentralizar.getVisibility());
        // simulateGesture moves the camera as a user drag would, which shows the recentre button.
        mapa.simulateGesture(CameraUpdateFactory.newLatLng(new LatLng(-30.1, -51.3)));
        assertEquals(View.VISIBLE, recentralizar.getVisibility());
        posicionar(-30.031, -51.221);
        shadowOf(Looper.getMainLooper()).idle();
        // While the map has been dragged, a new fix does not move the camera.
        assertEquals(new LatLng(-30.1, -51.3), mapa.getCameraPosition().target);

        recentralizar.performClick();
        // Updates come at most once a second.
        passar(1);
        posicionar(-30.032, -51.222);
        passar(2);
        // After recentring, the next fix moves the camera to it and the button hides again.
        assertEquals(new LatLng(-30.032, -51.222), mapa.getCameraPosition().target);
        assertEquals(View.GONE, recentralizar.getVisibility());
    }
}
