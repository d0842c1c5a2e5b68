/*
 * Shows the driver's map screen: a marker at the driver's position that turns with the device
 * heading, and coloured polygons with label markers for the dynamic areas reported by
 * AreasDinamicasManager. onCreateView wires the buttons and asks for the map. onMapReady styles
 * the map and places the first position, and its onMapLoaded callback starts location updates, the
 * rotation sensor and the first area fetch. Each fix passes through atualizarPosicao, which checks
 * the GPS state before moving the marker and camera; area events draw, recolour or remove map
 * objects kept in two tag-keyed maps beside the manager's tag sets. onResume refreshes the
 * earnings button and starts challenge polling on the main activity's Handler, and onPause
 * detaches the location and sensor listeners.
 */
package br.com.pelrenia.taxi.drivermachine.taxista;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.gps.GPSDataObj;
import br.com.pelrenia.taxi.drivermachine.mapa.LatLngInterpolator;
import br.com.pelrenia.taxi.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.pelrenia.taxi.drivermachine.obj.json.ObterGanhosObj;
import br.com.pelrenia.taxi.drivermachine.obj.json.ProgressoDesafioObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.pelrenia.taxi.drivermachine.obj.telas.DesafioObj;
import br.com.pelrenia.taxi.drivermachine.servico.ObterGanhosService;
import br.com.pelrenia.taxi.drivermachine.servico.ProgressoDesafioService;
import br.com.pelrenia.taxi.drivermachine.servico.core.ICallback;
import br.com.pelrenia.taxi.drivermachine.util.CrashUtil;
import br.com.pelrenia.taxi.drivermachine.util.CustomButton;
import br.com.pelrenia.taxi.drivermachine.util.ManagerUtil;
import br.com.pelrenia.taxi.drivermachine.util.ModalBottomSheet;
import br.com.pelrenia.taxi.drivermachine.util.Util;
import br.com.pelrenia.taxi.drivermachine.util.dinamica.AreasDinamicasManager;
import br.com.pelrenia.taxi.drivermachine.util.dinamica.AreasDinamicasUtil;
import br.com.pelrenia.taxi.drivermachine.util.dinamica.IAreaDinamicaCallback;
import br.com.pelrenia.taxi.drivermachine.util.location.LocationGooglePlayRetriever;
import br.com.pelrenia.taxi.drivermachine.util.sound.SoundManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.material.imageview.ShapeableImageView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class DinamicaAreaFragment extends Fragment implements OnMapReadyCallback, SensorEventListener {

    /**
     * Precision handed to getCentroVisualPoligono when finding where inside a polygon its label
     * marker goes.
     */
    private static final double PRECISAO_CENTRO_VISUAL_POLIGONO = 0.001;
    /**
     * Delay in milliseconds before the next challenge progress request, used both after an
     * active-challenge answer and after a failed answer.
     */
    private static final int TEMPO_POLLING_DESAFIOS = 120000; //2 minutos
    /**
     * Sampling period in microseconds passed to registerListener: 60000 µs is 60 ms, about 16
     * readings per second.
     */
    private static final int SENSOR_TEMPO_ATUALIZACAO_US = 60000; //0,06 segundos
    /**
     * Runs obterProgressoDesafio again. One instance is kept so removeCallbacks can cancel the
     * pending run before a new one is posted, which leaves at most one poll queued.
     */
    private Runnable progressoDesafioRunnable;

    /**
     * True when the latest fix has coordinates that Util.invalidPosition accepts.
     */
    private boolean geoLocOK = false;
    /**
     * Starts true and becomes false when there is no fix, GPS is off or a rejected mock fix
     * arrives. A change from false back to true triggers a new area fetch, and
     * buscarInformacoesAreas refuses to run while it is false.
     */
    private boolean gpsOK = true;
    /**
     * Set only in onMapLoaded. It gates drawing, removal and recolouring, and decides whether
     * onResume re-registers the listeners itself.
     */
    private boolean mapaPronto = false;
    /**
     * While true, each fix moves the camera to the driver. A user drag clears it and the recenter
     * button sets it again.
     */
    private boolean cameraCentralizada = true;
    /**
     * Tracks whether the spinning locating icon was last requested shown, so repeated show or hide
     * calls don't post duplicate view changes.
     */
    private boolean isShown = false;
    /**
     * Consecutive challenge request failures. It is reset only by a successful answer, and at 3
     * polling stops.
     */
    private int qtdObtencaoDesafioErro = 0;
    /**
     * When set, the challenge service callback drops its answer. It is set for a request in flight
     * when a cancellation arrives, and cleared after each send.
     */
    private boolean ignorarDesafioServiceCallback;
    private Sensor sensor;
    private SensorManager sensorManager;
    private ImageView imgGps;
    private ImageView imgPositionGps;
    private RelativeLayout layCentralizarGPS;
    private RelativeLayout layPreferenciasCorrida;
    private CustomButton btnEstatisticas;
    private ConstraintLayout clDesafios;
    private TaxiSetupObj taxiSetupObj;
    private ConfiguracaoTaxistaSetupObj configTaxistaObj;
    private TextView txtDesafios;
    private FcmConfigObj confObj;
    private ObterGanhosService obterGanhosService;
    private ProgressoDesafioService progressoDesafioService;
    private GoogleMap mMap;
    private LocationGooglePlayRetriever locRet;
    private GPSDataObj gpsDataObj;
    private ConstraintLayout layMenu;
    private Marker taxistaMarker;
    private View viewBadge;
    private AreasDinamicasManager areasDinamicasManager;

    /**
     * Holds both manual and automatic area polygons keyed by tag, so a tag must not be reused
     * across the two kinds.
     */
    private final HashMap<String, Polygon> poligonosAreas = new HashMap<>();
    /**
     * Label marker for each drawn area, under the same tags as poligonosAreas.
     */
    private final HashMap<String, Marker> marcadoresAreas = new HashMap<>();
    private static String nextToken;
    /**
     * Reused buffer holding azimuth, pitch and roll, converted to whole degrees. Posted runnables
     * read index 0 later on the main thread.
     */
    private final float[] angulosDoSensor = new float[3];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets up the screen's views and click targets, loads the stored setup objects and picks a
        // heading sensor. Map-dependent setup waits for onMapReady.
        View view = inflater.inflate(R.layout.fragment_dinamica_area, container, false);

        imgGps = view.findViewById(R.id.imgGps);
        imgPositionGps = view.findViewById(R.id.imgPositionGps);

        ShapeableImageView imgFoto = view.findViewById(R.id.imgFotoCentral);
        imgFoto.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_launcher));

        final SupportMapFragment mapFragment = ((SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map));
        // The map arrives asynchronously in onMapReady, so nothing here touches mMap.
        mapFragment.getMapAsync(this);

        viewBadge = view.findViewById(R.id.viewBadge);

        layCentralizarGPS = view.findViewById(R.id.layCentralizarGPS);
        // Hidden until a user gesture moves the camera away from the driver.
        layCentralizarGPS.setVisibility(View.GONE);
        layCentralizarGPS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns follow mode back on and starts the spinner. The next fix in
                // atualizarPosicao animates the camera back and hides the spinner.
                cameraCentralizada = true;
                mostrarLocalizando(true);
            }
        });

        layPreferenciasCorrida = view.findViewById(R.id.layPreferenciasCorrida);
        layPreferenciasCorrida.setOnTouchListener(SoundManager.touchListenerSoundButton);
        layPreferenciasCorrida.setOnClickListener(v->
                startActivity(new Intent(getActivity(), PreferenciasCorridaActivity.class)));

        btnEstatisticas = view.findViewById(R.id.btnEstatisticas);
        btnEstatisticas.setOnTouchListener(SoundManager.touchListenerSoundButton);
        btnEstatisticas.setOnClickListener(v->
                startActivity(new Intent(getActivity(), AtividadesActivity.class))
        );

        layMenu = view.findViewById(R.id.layMenu);
        layMenu.setOnTouchListener(SoundManager.touchListenerSoundButton);
        layMenu.setOnClickListener(v->
            startActivity(new Intent(getActivity(), ConfiguracaoTaxistaActivity.class))
        );

        locRet = LocationGooglePlayRetriever.getInstance(getContext());

        // Loaded once here. onResume and the callbacks read these instances, so a change saved
        // elsewhere is only seen after the view is recreated.
        configTaxistaObj = ConfiguracaoTaxistaSetupObj.carregar(getContext());
        taxiSetupObj = TaxiSetupObj.carregar(getContext());
        confObj = FcmConfigObj.carregar(getContext());

        clDesafios = view.findViewById(R.id.clDesafios);
        txtDesafios = view.findViewById(R.id.txtDesafios);
        clDesafios.setOnTouchListener(SoundManager.touchListenerSoundButton);
        clDesafios.setOnClickListener(v-> startActivity(new Intent(getActivity(), DesafiosActivity.class)));
        // The block and its text are both driven by the same exibirDesafios flag.
        clDesafios.setVisibility(configTaxistaObj.isExibirDesafios() ? View.VISIBLE : View.GONE);
        txtDesafios.setVisibility(!configTaxistaObj.isExibirDesafios() ? View.GONE : View.VISIBLE);

        if(obterMainActivity() != null) {
            sensorManager = (SensorManager) obterMainActivity().getSystemService(Context.SENSOR_SERVICE);
            // Prefers the rotation vector sensor and falls back to the geomagnetic one. When
            // neither exists, sensor stays null, no listener is registered and the driver marker
            // never rotates.
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            if(sensor == null) {
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR);
            }
        }

        if(getContext() != null) {
            // Prunes stored inactive areas before the first fetch after onMapLoaded.
            AreasDinamicasUtil.apagarAreasInativas(getContext());
        }

        return view;
    }

    /**
     * Reads a flag from the "SHARED_PREFS" file, defaulting to false, so earnings are only fetched
     * after the user has chosen to show values.
     */
    private boolean isExibirValor(){
        SharedPreferences sharedPref = getActivity().getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        return sharedPref.getBoolean(AtividadesActivity.SHARED_PREFS_VISIBILIDADE_VALORES, false);
    }

    /**
     * Swaps the button's prefix, text and arrow for its progress bar, or back again.
     */
    private void exibirGanhosLoading(boolean exibir){
        btnEstatisticas.setTxtPreTextVisibility(!exibir);
        btnEstatisticas.setTxtTextVisibility(!exibir);
        btnEstatisticas.setImgArrorVisibility(!exibir);
        btnEstatisticas.setPbLoadingVisibility(exibir);
    }

    /**
     * Fetches the earnings balance into the statistics button. The service and its callback are
     * created on first use and reused. On success the button shows the currency symbol and
     * formatted balance. Any null or unsuccessful answer falls back to the plain activities label.
     * Nothing is sent while the fragment isn't visible.
     */
    private void atualizarDadosGanhos() {

        if (!isVisible()) return;

        exibirGanhosLoading(true);

        if (obterGanhosService == null) {
            obterGanhosService = new ObterGanhosService(getContext(), (mensagemErro, obj) -> {
                // The answer can arrive after the fragment is hidden, when its views must not be
                // changed.
                if (!isVisible()) return;
                exibirGanhosLoading(false);

                if (obj != null) {
                    ObterGanhosObj response = (ObterGanhosObj) obj;
                    if (response.isSuccess()) {
                        btnEstatisticas.setPreText(configTaxistaObj.getSiglaMoeda());
                        btnEstatisticas.setText(
                                Util.formatarValorMoeda(response.getResponse().getSaldoGanhos()));
                        return;
                    }
                }

                btnEstatisticas.setPreText("");
                btnEstatisticas.setText(getString(R.string.mainbuttonAtividades));
            });
        }
        // Errors and progress dialogs are suppressed because the button's own loading state stands
        // in for them.
        obterGanhosService.setShowErrorMessage(false);
        obterGanhosService.setProgressCancelable(true);
        obterGanhosService.setShowProgress(false);
        obterGanhosService.enviar();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (getContext() == null) return;

        mMap = googleMap;

        try {
            boolean success = mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(
                    getContext(), R.raw.dinamica_mapa_style));

            // setMapStyle returns false when the style JSON can't be parsed. The map keeps its
            // default look and the problem is only logged.
            if (!success) {
                CrashUtil.logException(new Exception("Erro ao fazer o parsing da estilização do mapa"));
            }
        } catch (Resources.NotFoundException e) {
            CrashUtil.logException(new Exception("Não foi encontrado o arquivo de estilização do mapa: " + e));
        }

        // Seeds the position with the retriever's current fix, so the driver marker can appear
        // before the first location callback.
        gpsDataObj = locRet.getCurrentGPSData();
        atualizarPosicao();

        // Returning true consumes every marker tap, so the default info window and camera jump
        // never occur.
        mMap.setOnMarkerClickListener(marker -> true);

        mMap.setOnCameraMoveStartedListener(motivo -> {
            // Only gestures leave follow mode. Camera moves started by animateCamera in
            // atualizarPosicao report another reason and keep following.
            if(motivo == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                layCentralizarGPS.setVisibility(View.VISIBLE);
                cameraCentralizada = false;
                mostrarLocalizando(false);
            }
        });

        // Runs once the tiles are loaded. From here mapaPronto lets draw and update calls through,
        // and location, sensor and area fetching start.
        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                mapaPronto = true;
                locRet.setOnReceiveNewLocationCallback(new ICallback() {
                    @Override
                    public void callback(String erro, Serializable resposta) {
                        gpsDataObj = (GPSDataObj) resposta;
                        atualizarPosicao();
                    }
                });
                if (sensor != null) {
                    sensorManager.registerListener(
                            DinamicaAreaFragment.this,
                            sensor,
                            SENSOR_TEMPO_ATUALIZACAO_US);
                }

                buscarInformacoesAreas();
            }
        });

        // Posted so layMenu has been measured. Top padding equal to the menu's height keeps the
        // camera's centre and controls clear of the overlay.
        layMenu.post(() -> {
            int heightTopo = layMenu.getHeight();
            mMap.setPadding(0,heightTopo,0,0);
        });
    }

    /**
     * Draws a manual area with zIndex 2 plus a label marker at its visual centre. The tag is
     * recorded before drawing, so a repeated draw event for the same tag is ignored. Hidden
     * fragment, unloaded map or empty vertices skip drawing and leave the tag unrecorded, so a
     * later event can still draw it.
     */
    private void desenharAreaDinamica(String tag, double[][] vertices, double valorPercentual) {
        if (!isVisible()) return;
        if (!mapaPronto) return;
        if (areasDinamicasManager != null
                && areasDinamicasManager.getTagsAreasDesenhadas().contains(tag)) return;
        if (vertices == null || vertices.length == 0) return;

        areasDinamicasManager.getTagsAreasDesenhadas().add(tag);

        List<LatLng> verticesConvertidos = AreasDinamicasUtil.converterArrayVertices(vertices);

        // Given to the manager before the polygon is added. Automatic areas are checked against
        // the manager with isAreaAutomaticaDentroManual before they are drawn.
        areasDinamicasManager.verificarAreaAutomaticaDentroManual(vertices);

        PolygonOptions options = AreasDinamicasUtil.getConfiguracoesPoligono(getContext(), verticesConvertidos, valorPercentual);

        Polygon poligono = mMap.addPolygon(options);
        // Manual areas use zIndex 2 and automatic ones 1, so where they overlap the manual polygon
        // is drawn on top.
        poligono.setZIndex(2f);
        poligonosAreas.put(tag, poligono);

        LatLng centroVisualPoligono = AreasDinamicasUtil
                .getCentroVisualPoligono(verticesConvertidos, PRECISAO_CENTRO_VISUAL_POLIGONO);

        MarkerOptions opcoesMarcador = AreasDinamicasUtil.getConfiguracoesMarcadorDinamica(
                getContext(), centroVisualPoligono, valorPercentual);

        Marker marcador = mMap.addMarker(opcoesMarcador);
        marcadoresAreas.put(tag, marcador);
    }

    /**
     * Draws an automatic area with zIndex 1. Unlike the manual path, its tag is recorded only
     * after the containment check passes, so an area rejected for lying inside a manual one is not
     * marked drawn and is looked at again on a later event.
     */
    private void desenharAreaDinamicaAutomatica(String tag, double[][] vertices, double valorPercentual) {
        if (!isVisible()) return;
        if (!mapaPronto) return;
        if (areasDinamicasManager != null
                 && areasDinamicasManager.getTagsAreasAutomaticasDesenhadas().contains(tag)) return;
        if (vertices == null || vertices.length == 0) return;

        List<LatLng> verticesConvertidos = AreasDinamicasUtil.converterArrayVertices(vertices);

        // Automatic areas that the manager reports as lying inside a manual area are not drawn.
        if (areasDinamicasManager.isAreaAutomaticaDentroManual(verticesConvertidos)) return;

        areasDinamicasManager.getTagsAreasAutomaticasDesenhadas().add(tag);

        PolygonOptions options = AreasDinamicasUtil.getConfiguracoesPoligono(getContext(), verticesConvertidos, valorPercentual);
        Polygon poligono = mMap.addPolygon(options);
        poligono.setZIndex(1f);
        poligonosAreas.put(tag, poligono);

        LatLng centroVisualPoligono = AreasDinamicasUtil
                .getCentroVisualPoligono(verticesConvertidos, PRECISAO_CENTRO_VISUAL_POLIGONO);

        MarkerOptions opcoesMarcador = AreasDinamicasUtil.getConfiguracoesMarcadorDinamica(
                getContext(), centroVisualPoligono, valorPercentual);

        Marker marcador = mMap.addMarker(opcoesMarcador);
        marcadoresAreas.put(tag, marcador);
    }

    /**
     * Removes a manual area's polygon and marker and forgets its tag so a later draw event can add
     * it again. Tags not in the manual set are ignored, even if an automatic area uses them.
     */
    private void removerAreaDinamica(String tag) {
        if (!mapaPronto) return;
        if (!areasDinamicasManager.getTagsAreasDesenhadas().contains(tag)) return;

        Polygon poligono = poligonosAreas.remove(tag);
        if (poligono != null) poligono.remove();

        Marker marcador = marcadoresAreas.remove(tag);
        if (marcador != null) marcador.remove();

        areasDinamicasManager.getTagsAreasDesenhadas().remove(tag);
    }

    /**
     * Same as removerAreaDinamica but keyed on the automatic tag set. Both share poligonosAreas
     * and marcadoresAreas.
     */
    private void removerAreaDinamicaAutomatica(String tag) {
        if (!mapaPronto) return;
        if (!areasDinamicasManager.getTagsAreasAutomaticasDesenhadas().contains(tag)) return;

        Polygon poligono = poligonosAreas.remove(tag);
        if (poligono != null) poligono.remove();

        Marker marcador = marcadoresAreas.remove(tag);
        if (marcador != null) marcador.remove();

        areasDinamicasManager.getTagsAreasAutomaticasDesenhadas().remove(tag);
    }

    /**
     * Recolours an existing polygon for a new percentage and rebuilds its label marker at the same
     * position from fresh options. Both the manual and automatic update events come here, since
     * objects of both kinds live in the same maps. Unknown tags are skipped.
     */
    private void atualizarAreaDinamica(String tag, double valorPercentual) {
        if (!isVisible()) return;
        if (!mapaPronto) return;

        Polygon poligono = poligonosAreas.get(tag);

        if (poligono != null) {
            int fillColor = AreasDinamicasUtil.getCorPadrao(getContext(), valorPercentual);
            // Keeps the RGB from getCorPadrao and forces alpha 0x70 for the fill and 0xcf for the
            // stroke. For example, 0xFF33AA00 gives fill 0x7033AA00 and stroke 0xCF33AA00.
            fillColor = 0x70000000 | (fillColor & 0xffffff);
            poligono.setStrokeColor(0xcf000000 | (fillColor & 0x00ffffff));
            poligono.setFillColor(fillColor);
        }

        Marker marcador = marcadoresAreas.get(tag);

        if (marcador != null) {
            LatLng posAtual = marcador.getPosition();

            //Remover marcador atual
            marcadoresAreas.get(tag).remove();

            //DRAW NEW MARKER
            MarkerOptions opcoesMarcador = AreasDinamicasUtil.getConfiguracoesMarcadorDinamica(getContext(), posAtual, valorPercentual);
            Marker marcadorAtualizado = mMap.addMarker(opcoesMarcador);

            // HashMap.replace is a default method available on Android from API 24. The older
            // branch gets the same result with remove and put.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                marcadoresAreas.replace(tag, marcadorAtualizado);
            } else {
                marcadoresAreas.remove(tag);
                marcadoresAreas.put(tag, marcadorAtualizado);
            }
        }
    }

    /**
     * Validates the latest fix and moves the driver marker. A missing fix, disabled GPS or a mock
     * fix without permission marks gpsOK false and returns, leaving the marker where it was. The
     * marker and camera are handled in runnables posted to the activity's Handler.
     */
    private void atualizarPosicao(){
        if (getContext() == null) return;

        if(gpsDataObj == null) {
            gpsOK = false;
            return;
        }

        if(areasDinamicasManager == null) {
            // Created lazily because onMapReady can call this before onResume has assigned the
            // manager.
            areasDinamicasManager = AreasDinamicasManager.getInstance(getContext());
        }

        boolean mockLocation = false;
        // Below API 23 mock detection checks a device-wide setting. From API 23 the per-fix mock
        // flag is used.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mockLocation = ManagerUtil.isMockLocationOn(getContext());
        } else {
            mockLocation = gpsDataObj.isMock();
        }

        if(!locRet.isGPSEnabled(getContext()) ||
                (!Util.getPermiteFakeGPS(getContext()) && mockLocation)) {
            gpsOK = false;
            return;
        }

        geoLocOK = !Util.invalidPosition(gpsDataObj.getLongitude(), gpsDataObj.getLatitude());

        // Refetches areas only when moving from a bad GPS state to a valid one. The very first fix
        // doesn't enter here because gpsOK starts true, and that first fetch comes from
        // onMapLoaded.
        if(!gpsOK && geoLocOK) {
            gpsOK = true;
            buscarInformacoesAreas();
        }

        gpsOK = geoLocOK;

        // The first fix creates the marker and jumps the camera to zoom 15. Later fixes animate
        // the existing marker.
        if(taxistaMarker == null) {
            LatLng position = new LatLng(gpsDataObj.getLatitude(), gpsDataObj.getLongitude());
            if(getHandler() != null) {
                // If the activity has no Handler, this fix is dropped and a later one retries
                // creating the marker.
                getHandler().post(()-> {
                    if (!isVisible()) return;

                    final MarkerOptions taxista = AreasDinamicasUtil.getConfiguracoesMarcadorTaxista(
                            getContext(), position);
                    taxistaMarker = mMap.addMarker(taxista);

                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
                });
            }
        } else {
            LatLng position = new LatLng(gpsDataObj.getLatitude(), gpsDataObj.getLongitude());
            if(getHandler() != null) {
                getHandler().post(()-> {
                    if (!isVisible()) return;

                    // Glides the marker to the new fix over 1000 ms instead of jumping.
                    animateMarkerToGB(taxistaMarker, position, new LatLngInterpolator.LinearFixed(), 1000);
                    if(cameraCentralizada){
                        // Keeps zoom within 11.5 to 15 while following. At zoom 9 the camera
                        // animates to 11.5, at 17 it goes to 15, and at 13 it keeps its zoom and
                        // only pans.
                        if(mMap.getCameraPosition().zoom < 11.5f) {
                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 11.5f));
                        } else if(mMap.getCameraPosition().zoom > 15f) {
                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 15f));
                        } else {
                            mMap.animateCamera(CameraUpdateFactory.newLatLng(position));
                        }

                        // Hides the locating spinner once the camera has followed a fix after a
                        // recenter.
                        mostrarLocalizando(false);
                    }
                });
            }
        }
    }

    /**
     * Returns the main activity's Handler, or null after logging when obterMainActivity returns
     * null. Most callers check for null.
     */
    private Handler getHandler(){
        try {
            return obterMainActivity().getHandler();
        } catch (NullPointerException np) {
            CrashUtil.logException(np);
        }
        return null;
    }

    /**
     * Asks the manager for areas around the current fix and routes each event it reports to the
     * draw, recolour and remove methods. Nothing is fetched without a context or while gpsOK is
     * false.
     */
    private void buscarInformacoesAreas() {
        if (getContext() == null || !gpsOK) return;

        areasDinamicasManager.setPosition(gpsDataObj);
        areasDinamicasManager.buscarAreas(AreasDinamicasManager.QNT_MAXIMA_ERROS_CONSECUTIVOS, false, new IAreaDinamicaCallback() {
            @Override
            public void onAtualizarArea(String tag, double valorPercentual) {
                atualizarAreaDinamica(tag, valorPercentual);
            }

            @Override
            public void onAtualizarAreaAutomatica(String tag, double valorPercentual) {
                // Automatic updates use the same recolour method, since both kinds share the
                // tag-keyed maps.
                atualizarAreaDinamica(tag, valorPercentual);

            }

            @Override
            public void onDesenharArea(String tag, double[][] vertices, double valorPercentual) {
                desenharAreaDinamica(tag, vertices, valorPercentual);
            }

            @Override
            public void onDesenharAreaAutomatica(String tag, double[][] vertices, double valorPercentual) {
                desenharAreaDinamicaAutomatica(tag, vertices, valorPercentual);
            }

            @Override
            public void onRemoverArea(String tag) {
                removerAreaDinamica(tag);
            }

            @Override
            public void onRemoverAreaAutomatica(String tag) {
                removerAreaDinamicaAutomatica(tag);
            }

            @Override
            public void onError(int mensagemResId) {
                // Toasts only while resumed, so a late error doesn't pop up over another screen.
                if (!isResumed()) return;
                Toast.makeText(getContext(), getString(mensagemResId), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Returns null and logs when the host is not MainTaxistaActivity, including when detached,
     * since getActivity() is then null and fails instanceof.
     */
    public MainTaxistaActivity obterMainActivity() {
        FragmentActivity activity = getActivity();
        if(!(activity instanceof MainTaxistaActivity)) {
            CrashUtil.logException(new Exception("Activity retornada não é mais a MainTaxistaActivity."));
            return null;
        }

        return (MainTaxistaActivity) activity;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getContext() == null) return;

        areasDinamicasManager = AreasDinamicasManager.getInstance(getContext());

        // Before the map loads, onMapLoaded does these registrations, so both paths end with the
        // same listeners.
        if (mapaPronto) {
            locRet.setOnReceiveNewLocationCallback(new ICallback() {
                @Override
                public void callback(String erro, Serializable resposta) {
                    gpsDataObj = (GPSDataObj) resposta;
                    atualizarPosicao();
                }
            });

            if (sensor != null) {
                sensorManager.registerListener(
                        this,
                        sensor,
                        SENSOR_TEMPO_ATUALIZACAO_US);
            }

            buscarInformacoesAreas();
        }

        // Hides the preferences button only when discounts can't be chosen and neither filter list
        // exists. Nothing here shows it again.
        if (!configTaxistaObj.isPermiteSelecionarDescontos()
                && taxiSetupObj.getFiltros_pagamento() == null
                && taxiSetupObj.getFiltros_solicitacao() == null
        ){
            layPreferenciasCorrida.setVisibility(View.GONE);
        }

        if (viewBadge != null) {
            // The badge marks an incomplete registration.
            viewBadge.setVisibility(configTaxistaObj.isPossuiCadastroCompleto()
                    ? View.GONE : View.VISIBLE);
        }

        if(isExibirValor()){
            btnEstatisticas.esconderText(false);

            try {
                // Earnings are requested after a one-second delay, and the button shows loading at
                // once. If there is no Handler, the NullPointerException is logged and no request
                // is made.
                getHandler().postDelayed(this::atualizarDadosGanhos, 1 * 1000);
                exibirGanhosLoading(true);
            } catch (NullPointerException npe) {
                CrashUtil.logException(npe);
            }
        } else {
            // With values hidden, the button holds a zero amount in the local currency, and
            // esconderText(true) hides the text.
            btnEstatisticas.setPreText(configTaxistaObj.getSiglaMoeda());

            btnEstatisticas.setText(
                    Util.formatarValorMoeda(0f));

            btnEstatisticas.esconderText(true);
        }

        if(configTaxistaObj.isExibirDesafios()) {
            if(taxiSetupObj.getDesafioAtivoId() == null) {
                txtDesafios.setText(R.string.desafios);
            } else {
                String progressoDesafio = taxiSetupObj.getProgressoDesafioAtivo();

                // An empty stored progress, or one equal to the goal-reached text, means the
                // challenge is over. The active id is cleared and saved, and the generic label is
                // shown.
                if(Util.ehVazio(progressoDesafio)
                        || getString(R.string.meta_batida).equals(progressoDesafio)) {
                    taxiSetupObj.setDesafioAtivoId(null);
                    taxiSetupObj.salvar(getContext());
                    txtDesafios.setText(R.string.desafios);
                } else {
                    txtDesafios.setText(taxiSetupObj.getProgressoDesafioAtivo());
                }
            }

            // Also made with no stored challenge: the answer may bring an active one to poll.
            if(progressoDesafioRunnable == null ) {
                progressoDesafioRunnable = () -> obterProgressoDesafio();
            }

            // Each resume fires one immediate request. Later ones come only from the runnable
            // posted by the callback or by a failed send.
            obterProgressoDesafio();
        }
    }

    @Override
    public void onPause() {
        // Detaches location updates and the sensor so they don't run while the screen is in the
        // background. onResume reattaches them once the map is loaded.
        super.onPause();

        locRet.setOnReceiveNewLocationCallback(null);

        if (sensor != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onDestroy() {
        // Along with the listeners, clears the shared area manager's data.
        super.onDestroy();

        if (locRet != null) {
            locRet.setOnReceiveNewLocationCallback(null);
        }

        if(sensor != null) {
            sensorManager.unregisterListener(this);
        }

        AreasDinamicasManager.getInstance(getContext()).limparDados();
    }

    /**
     * Called when the active challenge is cancelled. A request already in flight is flagged so its
     * answer is dropped, and the label falls back to the generic text if the view is visible.
     */
    public void notificarDesafioCancelado() {
        if(progressoDesafioService != null
                && progressoDesafioService.isRunning()){
            ignorarDesafioServiceCallback = true;
        }

        if (getContext() == null) return;
        if (!isVisible()) return;

        if(txtDesafios != null) {
            txtDesafios.setText(getString(R.string.desafios));
        }
    }

    /**
     * Requests the active challenge's progress. Nothing is sent during an active ride, after three
     * consecutive failures, or while a previous request is still running. The callback is created
     * once and reused for every request.
     */
    private void obterProgressoDesafio() {
        if(getContext() == null
            || StatusSolicitacaoEnum.isSolicitacaoAtiva(getContext())) return;

        // After three failures in a row, the fourth call only logs. The counter is reset only by a
        // successful answer, so polling stays off for this fragment instance.
        if(qtdObtencaoDesafioErro >= 3) {
            CrashUtil.logException(new Exception("Quantidade de erros consecutivos além do limite ao obter progresso do desafio ativo"));
            return;
        }

        if(progressoDesafioService != null
                && progressoDesafioService.isRunning()){
            return;
        }

        if(progressoDesafioService == null) {
            progressoDesafioService = new ProgressoDesafioService(getContext(), new ICallback() {
                @Override
                public void callback(String erro, Serializable resposta) {

                    if(getContext() == null) return;
                    if(ignorarDesafioServiceCallback) return;

                    // An error text, a null answer, an unsuccessful answer or a missing response
                    // body all take the error path at the end.
                    boolean errorFound = !Util.ehVazio(erro);

                    ProgressoDesafioObj progressoDesafioObj;
                    if(errorFound || resposta == null) {
                        errorFound = true;
                    } else {
                        progressoDesafioObj = (ProgressoDesafioObj) resposta;
                        if(progressoDesafioObj.isSuccess()) {
                            if(progressoDesafioObj.getResponse() == null) {
                                errorFound = true;
                            } else {
                                qtdObtencaoDesafioErro = 0;
                                String textoProgresso = "";

                                DesafioObj desafioObj = progressoDesafioObj.getResponse().getDesafio();
                                // A successful answer without a challenge clears the stored
                                // progress and shows the generic label, with no poll scheduled
                                // after it.
                                if(desafioObj == null) {
                                    textoProgresso = getString(R.string.desafios);
                                    taxiSetupObj.setProgressoDesafioAtivo(null);
                                } else {
                                    // An active challenge shows and stores its progress and
                                    // schedules the next poll after TEMPO_POLLING_DESAFIOS. The
                                    // pending run is removed first, so only one stays queued.
                                    if (desafioObj.isAtivo()) {
                                        textoProgresso = desafioObj.getProgresso(getContext());
                                        taxiSetupObj.setProgressoDesafioAtivo(textoProgresso);

                                        if (getHandler() != null) {
                                            getHandler().removeCallbacks(progressoDesafioRunnable);
                                            getHandler().postDelayed(progressoDesafioRunnable, TEMPO_POLLING_DESAFIOS);
                                        }
                                    } else {
                                        // An inactive challenge clears the active id, shows a
                                        // finished or cancelled sheet if it matches either case,
                                        // and schedules no further poll.
                                        textoProgresso = getString(R.string.desafios);
                                        taxiSetupObj.setDesafioAtivoId(null);
                                        if (desafioObj.isFinalizado()) {
                                            String valorRecompensa = Util.formatarMoeda(
                                                    desafioObj.getValorRecompensa(),
                                                    configTaxistaObj.getSiglaMoeda());

                                            ModalBottomSheet.show(getContext(),
                                                    getString(R.string.desafio_concluido),
                                                    String.format(getString(R.string.voce_ganhou_x_em_creditos),valorRecompensa));

                                        } else if (desafioObj.isCancelado()) {
                                            ModalBottomSheet.show(getContext(),
                                                    getString(R.string.desafio_cancelado),
                                                    getString(R.string.seu_desafio_foi_cancelado));
                                        }
                                    }
                                }
                                if(getHandler() != null) {
                                    final String textoProgressoFinal = textoProgresso;
                                    // The label is set in a posted runnable because the callback's
                                    // thread is not shown to be the main one.
                                    getHandler().post(()->txtDesafios.setText(textoProgressoFinal));
                                }

                                // Persists whichever progress text or id change was made above.
                                taxiSetupObj.salvar(getContext());
                            }
                        } else {
                            errorFound = true;
                        }
                    }

                    // A failed answer counts toward the three-failure limit and retries after the
                    // same two-minute delay.
                    if(errorFound) {
                        qtdObtencaoDesafioErro++;

                        if (getHandler() != null) {
                            getHandler().removeCallbacks(progressoDesafioRunnable);
                            getHandler().postDelayed(progressoDesafioRunnable, TEMPO_POLLING_DESAFIOS);
                        }

                        CrashUtil.logException(new Exception("ProgressoDesafioService - erro: " + erro));
                    }
                }
            });
        }

        ProgressoDesafioObj progressoDesafioObj = new ProgressoDesafioObj();
        // The id may be null when no challenge is stored, as noted above.
        progressoDesafioObj.setId(taxiSetupObj.getDesafioAtivoId());

        boolean enviou = progressoDesafioService.enviar(progressoDesafioObj);
        // If the send itself fails, it counts as a failure and retries sooner, after 15 seconds.
        if(!enviou) {
            qtdObtencaoDesafioErro++;

            if (getHandler() != null) {
                getHandler().removeCallbacks(progressoDesafioRunnable);
                getHandler().postDelayed(progressoDesafioRunnable, 15 * 1000);
            }
        }

        // Cleared after each send attempt so only answers from before a cancellation are dropped.
        ignorarDesafioServiceCallback = false;
    }

    /**
     * true shows the spinning locating icon in place of the position icon, and false switches back
     * after 1500 ms. isShown and the icon's current visibility stop repeated calls from posting
     * the same change twice.
     */
    private void mostrarLocalizando(boolean direto) {
        if(direto && !imgGps.isShown()
                  && !isShown) {
            isShown = true;
            if(getHandler() != null) {
                getHandler().post(()-> {
                    if (!isVisible()) return;


                    imgGps.setVisibility(View.VISIBLE);
                    imgPositionGps.setVisibility(View.GONE);
                    Animation rotation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_rot_clock);
                    rotation.setInterpolator(new AccelerateDecelerateInterpolator());
                    imgGps.startAnimation(rotation);

                });
            }
        }

        // The hide is delayed 1.5 s so a spinner that was just shown is still seen briefly.
        if(!direto & imgGps.isShown()
                   && isShown) {
            isShown = false;
            if(getHandler() != null) {
                getHandler().postDelayed(()-> {
                    if (!isVisible()) return;


                    imgGps.clearAnimation();
                    imgGps.setVisibility(View.GONE);
                    imgPositionGps.setVisibility(View.VISIBLE);
                    // The recenter button is hidden only in follow mode. After a drag, which calls
                    // this with false, it stays visible.
                    if(cameraCentralizada){
                        layCentralizarGPS.setVisibility(View.GONE);
                    }
                }, 1500);
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if(event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR
                || event.sensor.getType() == Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR) {
            float[] rotationVector = event.values;
            double azimuth = Math.atan2(2f * (rotationVector[2] * rotationVector[3] - rotationVector[0] * rotationVector[1]), rotationVector[0] * rotationVector[0] -  rotationVector[1] * rotationVector[1] - rotationVector[2] * rotationVector[2] +  rotationVector[3] * rotationVector[3]);
            double pitch = Math.asin(2.0f * (rotationVector[1] * rotationVector[3] + rotationVector[0] * rotationVector[2]));
            double roll = Math.atan2(2f * (-rotationVector[1] * rotationVector[2] + rotationVector[0] * rotationVector[3]), rotationVector[0] * rotationVector[0] + rotationVector[1] * rotationVector[1] -  rotationVector[2] * rotationVector[2] - rotationVector[3] * rotationVector[3]);

            angulosDoSensor[0] = (float) azimuth;
            angulosDoSensor[1] = (float) pitch;
            angulosDoSensor[2] = (float) roll;

            converterParaGraus(angulosDoSensor);

            if(taxistaMarker != null) {
                if(getHandler() != null) {
                    getHandler().post(()-> {
                        if (!isVisible()) return;

                        // Subtracting the camera bearing keeps the marker pointing the right way
                        // on a rotated map. For example, a heading of 90° on a map rotated 30°
                        // gives a marker rotation of 60°.
                        taxistaMarker.setRotation(
                                angulosDoSensor[0] - mMap.getCameraPosition().bearing);
                    });
                }
            }
        }
    }

    /**
     * Converts in place and rounds to whole degrees, so 1.5708 rad becomes 90.
     */
    private void converterParaGraus(float[] anguloRadianos) {
        for (int i = 0; i < anguloRadianos.length; i++) {
            anguloRadianos[i] = Math.round(Math.toDegrees(anguloRadianos[i]));
        }
    }

    /**
     * Moves the marker from its current position to finalPosition in 10 ms steps. The running
     * Runnable is stored as the marker's tag. A newer call replaces the tag, and the older
     * Runnable then sees tag != this and stops, so a new fix cancels the previous glide.
     */
    private void animateMarkerToGB(final Marker marker, final LatLng finalPosition, final LatLngInterpolator latLngInterpolator, final float animationDurationMs) {

        final LatLng startPosition = marker.getPosition();
        // The Handler is bound to the looper of the thread that calls this method.
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final Interpolator interpolator = new AccelerateDecelerateInterpolator();

        marker.setTag(new Runnable() {
            float progresso, progressoInterpolado;
            long elapsed;

            @Override
            public void run() {

                if (marker.getTag() != this) return;
                elapsed = SystemClock.uptimeMillis() - start;
                // Linear progress over the duration, then eased. With a 1000 ms duration at 250
                // ms, progress 0.25 eases to about 0.146, and at 500 ms to 0.5.
                progresso = elapsed / animationDurationMs;

                progressoInterpolado = interpolator.getInterpolation(progresso);
                marker.setPosition(latLngInterpolator.interpolate(progressoInterpolado, startPosition, finalPosition));

                // Reposts until progress reaches 1. The frame that ends the glide is the first one
                // at or past the duration.
                if (progresso < 1f) {
                    handler.postDelayed(this, 10);
                }

            }
        });
        handler.post((Runnable) marker.getTag());
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
