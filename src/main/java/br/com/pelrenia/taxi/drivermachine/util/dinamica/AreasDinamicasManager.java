/*
 * Polls the backend through a single shared manager for the dynamic areas active around the
 * driver's last position, fetches polygon vertices the device lacks, and reports drawing,
 * updating, removal, errors and inside-area matches through two callbacks. A cycle starts in
 * buscarAreas; the poll response replaces the active tag lists, draws areas whose cached vertices
 * form a polygon and queues the rest. Automatic and manual areas run as two parallel pipelines
 * that share the position, the error counters and the pending-poll flag. Manual tags are fetched
 * one per request and automatic tags all at once in a comma-joined request, and the queue that
 * empties last schedules the next poll. Every delayed step runs on a main-looper Handler, and each
 * one first checks that the singleton and its context still exist.
 */
package br.com.pelrenia.taxi.drivermachine.util.dinamica;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.gps.GPSDataObj;
import br.com.pelrenia.taxi.drivermachine.obj.json.AreaDinamicaAutomaticaVerticesObj;
import br.com.pelrenia.taxi.drivermachine.obj.json.AreaDinamicaVerticesObj;
import br.com.pelrenia.taxi.drivermachine.obj.json.AreasDinamicasObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.pelrenia.taxi.drivermachine.servico.BuscarAreaDinamicaAutomaticaVerticesService;
import br.com.pelrenia.taxi.drivermachine.servico.BuscarAreaDinamicaVerticesService;
import br.com.pelrenia.taxi.drivermachine.servico.BuscarAreasDinamicasService;
import br.com.pelrenia.taxi.drivermachine.util.CrashUtil;
import br.com.pelrenia.taxi.drivermachine.util.Util;
import br.com.pelrenia.taxi.drivermachine.util.location.LocationGooglePlayRetriever;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AreasDinamicasManager {


    /**
     * Created once by getInstance with the first context given and never replaced, so contexts
     * passed in later calls are ignored.
     */
    private static AreasDinamicasManager instance;


    /**
     * Recreated on every poll in buscarInformacoesAreas, so each request gets its own response
     * callback.
     */
    private BuscarAreasDinamicasService serviceConsultarAreas;
    /**
     * Built lazily on the first manual vertex request and reused afterwards; its single callback
     * handles the response for every tag.
     */
    private BuscarAreaDinamicaVerticesService serviceBuscarVertices;
    /**
     * Also built once on first use; a single request carries every queued automatic tag.
     */
    private BuscarAreaDinamicaAutomaticaVerticesService serviceBuscarVerticesAreaAutomatica;

    /**
     * Last position pushed through setPosition; used in the poll request and in every
     * point-in-polygon test except isCondutorDentroArea, and set to null by limparDados.
     */
    private GPSDataObj gpsData;

    /**
     * Supplies the driver id and the token sent with every request; both are loaded once in the
     * constructor.
     */
    private TaxiSetupObj taxiSetupObj;
    private FcmConfigObj confObj;

    private Context ctx;

    /**
     * Receives draw, update, remove and error events; replaced on every public buscarAreas call.
     */
    private IAreaDinamicaCallback areaCallback;

    /**
     * Told whether the driver is inside an area; it can fire several times in one cycle, once for
     * each matching area.
     */
    private IDentroAreaDinamicaCallback dentroAreaCallback;

    //Mostrar ou não o progresso de carregamento
    private boolean showProgress = false;

    //Indica se o condutor está dentro de uma área dinâmica
    private boolean dentroArea = false;
    /**
     * Inside flag for automatic areas; set true on a match and set false only when a vertex
     * response arrives while the position is invalid.
     */
    private boolean dentroAreaAutomatica = false;

    //Tags das áreas ativas
    private List<String> tagsAreasAtivas = new ArrayList<>();
    /**
     * Replaced by a new list on each successful poll, then compared with the drawn tags to find
     * areas to remove.
     */
    private List<String> tagsAreasAutomaticasAtivas = new ArrayList<>();

    //Tags das áreas desenhadas
    private final List<String> tagsAreasDesenhadas = new ArrayList<>();
    /**
     * Both drawn-tag lists are final and this class never adds to them; they change through the
     * lists returned by their getters and are emptied in place by limparDados.
     */
    private final List<String> tagsAreasAutomaticasDesenhadas = new ArrayList<>();

    //Fila de áreas cujos vertices ainda serão buscados
    private List<String> filaAreasParaBuscar = new ArrayList<>();
    /**
     * Tags whose vertices must still be fetched; the manual queue is consumed head first, the
     * automatic queue in one request, and a failure replaces either one with a new empty list.
     */
    private List<String> filaAreasAutomaticasParaBuscar = new ArrayList<>();
    /**
     * Factor recorded for each queued manual tag, kept from the first poll that queued it and
     * removed when its vertices arrive; a tag with no entry is drawn with factor 1.0.
     */
    private final HashMap<String, Double> fatoresAreasParaBuscar = new HashMap<>();
    /**
     * Same bookkeeping for automatic tags; unlike the queues, these maps are emptied only entry by
     * entry or by limparDados.
     */
    private final HashMap<String, Double> fatoresAreasAutomaticasParaBuscar = new HashMap<>();

    //Intervalos em milissegundos entre as buscas ao servidor por áreas ativas

    private static final int TEMPO_POLLING_DEFAULT = 60 * 1000;
    /**
     * Delay before polling again after a vertex response failed; the regular interval above also
     * replaces any server interval of 1 s or less.
     */
    private static final int TEMPO_POLLING_ERRO_BACKEND = 60 * 1000;
    /**
     * Shorter delay used when enviar refused to send a request at all.
     */
    public static final int TEMPO_POLLING_ERRO_DISPOSITIVO = 15 * 1000;


    /**
     * Default count of consecutive failures that stops polling; the public buscarAreas overrides
     * it on each call.
     */
    public static final int QNT_MAXIMA_ERROS_CONSECUTIVOS = 3;
    /**
     * Both counters below are compared with this value separately; with 3, three refused sends in
     * a row trip the limit even if every response so far succeeded.
     */
    private int qntMaximaErrosConsecutivos = QNT_MAXIMA_ERROS_CONSECUTIVOS;

    /**
     * Consecutive sends that enviar refused; reset to zero by any accepted vertex or poll send.
     */
    private int qntTentativasEnvioErro = 0;

    /**
     * Consecutive failed or empty responses from polls and vertex fetches together; reset to zero
     * by any successful response.
     */
    private int qntRespostasBackendErro = 0;

    /**
     * Once true, both counting methods stop and deveDesativarPolling returns true; only
     * limparDados sets it back to false.
     */
    private boolean limiteErroAtingido = false;

    /**
     * True while a poll runnable waits on the handler, so no second one is scheduled; each
     * runnable clears it before its own checks.
     */
    private boolean aguardandoTempoPolling = false;

    /**
     * True from the start of a vertex fetch until its queue empties or its error retry runs; while
     * either flag is set, poll responses schedule no new poll and buscarAreas starts no cycle.
     */
    private boolean buscandoVertices = false;
    private boolean buscandoVerticesAreasAutomaticas = false;

    /**
     * Main-thread handler for every delayed step; limparDados sets it to null, so each postDelayed
     * guarded here is skipped until getInstance builds a new one.
     */
    private Handler handler;


    /**
     * Keeps the application context rather than the given one, so the long-lived singleton holds
     * no activity, and loads the setup and token objects once.
     */
    private AreasDinamicasManager(Context context) {
        ctx = context.getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
        taxiSetupObj = TaxiSetupObj.carregar(context);
        confObj = FcmConfigObj.carregar(context);
    }

    /**
     * The handler is rebuilt here as well because limparDados sets it to null while keeping the
     * singleton.
     */
    public static AreasDinamicasManager getInstance(Context context) {

        if (instance == null) {

            instance = new AreasDinamicasManager(context);

        }

        if (instance.handler == null) {

            instance.handler = new Handler(Looper.getMainLooper());

        }

        return instance;
    }

    /**
     * Writes to the singleton rather than to this, which is the same object when obtained through
     * getInstance.
     */
    public void setPosition(GPSDataObj gpsDataObj) {
        instance.gpsData = gpsDataObj;
    }

    /**
     * Public entry for a cycle; the new limit applies to the counts already accumulated, so with
     * two failures counted a limit of 2 trips on the next failure.
     */
    public void buscarAreas(int qntMaximaErrosConsecutivos, boolean showProgress, IAreaDinamicaCallback areaCallback) {

        setAreaCallback(areaCallback);
        this.qntMaximaErrosConsecutivos = qntMaximaErrosConsecutivos;
        setShowProgress(showProgress);
        buscarAreas();

    }

    /**
     * Tests the position from LocationGooglePlayRetriever, not the stored gpsData, against the
     * cached vertices of each drawn manual area and then each drawn automatic area, returning true
     * at the first hit.
     */
    public boolean isCondutorDentroArea() {

        GPSDataObj gpsDataObj = LocationGooglePlayRetriever.getInstance(ctx).getCurrentGPSData();
        double[] posicao = new double[]{gpsDataObj.getLatitude(), gpsDataObj.getLongitude()};
        double[][] verticesAreaDinamica;
        for (String tagAreaAtiva : this.tagsAreasDesenhadas) {
            verticesAreaDinamica = AreasDinamicasUtil.carregarVerticesAreaDinamica(ctx, tagAreaAtiva);
            if (Util.taxistaNaArea(verticesAreaDinamica, posicao)) {
                return true;
            }
        }

        for (String tagAreaAtiva : this.tagsAreasAutomaticasDesenhadas) {
            verticesAreaDinamica = AreasDinamicasUtil.carregarVerticesAreaDinamicaAutomatica(ctx, tagAreaAtiva);
            if (Util.taxistaNaArea(verticesAreaDinamica, posicao)) {
                return true;
            }
        }
        return false;
    }

    private void setAreaCallback(IAreaDinamicaCallback areaCallback) {
        this.areaCallback = areaCallback;
    }

    public void setDentroAreaCallback(IDentroAreaDinamicaCallback dentroAreaCallback) {
        this.dentroAreaCallback = dentroAreaCallback;
    }

    private void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    /**
     * Starts a poll cycle unless one is already active; while busy it only reports the current
     * manual inside flag.
     */
    private void buscarAreas() {

        // Valida se os dados ainda são úteis
        if (instance == null || ctx == null || deveDesativarPolling() || Util.invalidPosition(instance.gpsData)) {
            // An unusable state is reported as outside, so listeners do not keep an old inside
            // flag.
            this.dentroArea = false;
            if (this.dentroAreaCallback != null) {
                this.dentroAreaCallback.onDentroArea(false);
            }
            return;
        }

        // A running vertex fetch or a pending poll means the active cycle will schedule the next
        // poll itself.
        if (!this.buscandoVertices && !this.buscandoVerticesAreasAutomaticas && !this.aguardandoTempoPolling) {

            // reinicia o indicador de dentro da área antes de uma nova busca
            this.dentroArea = false;


            // Leftover automatic tags are fetched before manual ones, and each fetch returns here
            // because it schedules the following poll.
            if (getFilaAreasAutomaticasParaBuscar().size() > 0) {
                iniciarBuscaPorVerticesAreasAutomaticas();
                return;
            }


            // se existe filas de áreas dinâmicas para buscar os vértices
            if (getFilaAreasParaBuscar().size() > 0) {
                iniciarBuscaPorVertices();
                return;
            }


            // Onde realmente começa a busca
            if (buscarInformacoesAreas()) {
                // Only the send is confirmed here; the response is handled in the service callback
                // built in buscarInformacoesAreas.
                qntTentativasEnvioErro = 0;
            } else {

                // Quando não consegue enviar a requisição
                contarTentativaEnvioErro();

                // Marks a poll as pending so neither the scheduler nor an emptied queue posts a
                // parallel one.
                this.aguardandoTempoPolling = true;

                if (this.handler != null) {

                    // Retries after 15 s through buscarInformacoesAreas directly, whose boolean
                    // result is not checked here.
                    this.handler.postDelayed(() ->
                    {
                        // Cleared first, so a start after a stopped retry can poll again.
                        this.aguardandoTempoPolling = false;

                        if (instance == null || ctx == null || deveDesativarPolling()) {
                            return;
                        }

                        buscarInformacoesAreas();

                    }, TEMPO_POLLING_ERRO_DISPOSITIVO

                    );

                }
            }


        } else {

            if (this.dentroAreaCallback != null) {

                // Reports the manual flag as it stands, holding whatever matches the active cycle
                // has found so far.
                this.dentroAreaCallback.onDentroArea(this.dentroArea);

            }

        }

    }

    /**
     * Returns false without sending when the position is invalid, otherwise whatever enviar
     * returns; the request carries the driver id, token and stored position.
     */
    private boolean buscarInformacoesAreas() {

        // Valida antes de enviar a requisição
        if (Util.invalidPosition(instance.gpsData)) {
            return false;
        }

        this.serviceConsultarAreas = new BuscarAreasDinamicasService(ctx, (mensagemErro, object) -> {

            boolean success = false;

            // Each response starts from outside; the manual handler below sets the flag again for
            // every matching area.
            this.dentroArea = false;

            // A response arriving after the manager lost its context or position is dropped, and
            // no further poll is scheduled from it.
            if (instance == null || ctx == null || Util.invalidPosition(instance.gpsData)) {
                return;
            }

            // Stays 0 on failure, which the scheduler turns into the 60 s default.
            int tempoPolling = 0;

            if (object != null) {

                AreasDinamicasObj areasDinamicasObj = (AreasDinamicasObj) object;

                if (areasDinamicasObj.isSuccess()) {

                    AreasDinamicasObj.AreasDinamicasJson areasDinamicasJson = areasDinamicasObj.getResponse();

                    // The server sends seconds; for example 30 becomes 30000 ms.
                    tempoPolling = areasDinamicasJson.getTempoPolling() * 1000;

                    // Automatic areas go first; either handler may start a vertex fetch, which
                    // makes the scheduling call below return early.
                    tratarAreasAutomaticasAtivas(areasDinamicasJson);
                    tratarAreasAtivas(areasDinamicasJson);
                    // reseta a quantidade de respostas com erro
                    qntRespostasBackendErro = 0;

                    success = true;
                }
            }

            if (!success) {

                // A null object or an unsuccessful response counts as one backend failure; the
                // message only chooses the logged text.
                contarRespostasBackendErro();

                if (!Util.ehVazio(mensagemErro)) {
                    CrashUtil.logException(new Exception("Erro ao receber áreas dinâmicas ativas: " + mensagemErro));
                } else {
                    CrashUtil.logException(new Exception("Erro ao receber áreas dinâmicas ativas: resposta nula"));
                }

            }

            // Called whether or not the response succeeded, so polling continues until the error
            // limit or a lost position stops it.
            buscarInformacoesAreasNovamente(!success, tempoPolling);
        });

        AreasDinamicasObj areasDinamicasObj = new AreasDinamicasObj();
        areasDinamicasObj.setTaxista_id(taxiSetupObj.getTaxistaID());
        areasDinamicasObj.setUser_id(confObj.getToken());
        areasDinamicasObj.setLatitude(this.gpsData.getLatitude());
        areasDinamicasObj.setLongitude(this.gpsData.getLongitude());

        this.serviceConsultarAreas.setShowProgress(this.showProgress);

        return this.serviceConsultarAreas.enviar(areasDinamicasObj);
    }

    /**
     * Rebuilds the automatic active list, updates or draws each area, queues tags without a usable
     * cached polygon, and then either fetches them or removes drawn areas that are no longer
     * active.
     */
    private void tratarAreasAutomaticasAtivas(AreasDinamicasObj.AreasDinamicasJson areasDinamicasJson) {

        // A new list rather than a cleared one, so a list obtained earlier from the getter keeps
        // the old tags.
        this.tagsAreasAutomaticasAtivas = new ArrayList<>();

        if (areasDinamicasJson.getAreasAutomaticasAtivas() == null || areasDinamicasJson.getAreasAutomaticasAtivas().length == 0) {

            // A missing or empty array makes every drawn automatic area inactive.
            this.checarAreasAutomaticasInativas();

            return;
        }

        // Cria uma fila de áreas cujos vértices ainda não foram buscados ou estão desatualizados
        for (int i = 0; i < areasDinamicasJson.getAreasAutomaticasAtivas().length; i++) {

            String tagAreaAutomatica = areasDinamicasJson.getAreasAutomaticasAtivas()[i].getTag();
            this.tagsAreasAutomaticasAtivas.add(tagAreaAutomatica);
            // An area already on the map only gets its new factor, and its stored fill date is
            // refreshed.
            if (this.tagsAreasAutomaticasDesenhadas.contains(tagAreaAutomatica)) {

                if (this.areaCallback != null) {

                    this.areaCallback.onAtualizarAreaAutomatica(tagAreaAutomatica, areasDinamicasJson.getAreasAutomaticasAtivas()[i].getFatorDinamica());

                }

                // Atualiza a data em que foi preenchida
                AreasDinamicasUtil.salvarDataAreaAutomaticaAtiva(ctx, tagAreaAutomatica);

                // The inside test reloads the vertices from storage and uses the stored gpsData
                // position.
                if (Util.taxistaNaArea(AreasDinamicasUtil.carregarVerticesAreaDinamicaAutomatica(ctx, tagAreaAutomatica), new double[]{this.gpsData.getLatitude(), this.gpsData.getLongitude()})) {

                    this.dentroAreaAutomatica = true;
                    if (this.dentroAreaCallback != null) {
                        this.dentroAreaCallback.onDentroArea(true);
                    }

                }

            } else {

                double[][] verticesAreaAutomatica = AreasDinamicasUtil.carregarVerticesAreaDinamicaAutomatica(ctx, tagAreaAutomatica);

                // Fewer than three points cannot form a polygon, so the tag is queued for a fetch
                // instead of drawn.
                if (verticesAreaAutomatica == null || verticesAreaAutomatica.length < 3) {

                    // A tag still queued from an earlier poll is not added twice, and the factor
                    // it was first queued with is kept.
                    if (!this.filaAreasAutomaticasParaBuscar.contains(tagAreaAutomatica)) {

                        this.filaAreasAutomaticasParaBuscar.add(tagAreaAutomatica);

                        // Map.putIfAbsent is available on Android from API 24; older devices do
                        // the same check with containsKey.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            this.fatoresAreasAutomaticasParaBuscar.putIfAbsent(tagAreaAutomatica, areasDinamicasJson.getAreasAutomaticasAtivas()[i].getFatorDinamica());
                        } else {
                            if (!this.fatoresAreasAutomaticasParaBuscar.containsKey(tagAreaAutomatica)) {
                                this.fatoresAreasAutomaticasParaBuscar.put(tagAreaAutomatica, areasDinamicasJson.getAreasAutomaticasAtivas()[i].getFatorDinamica());
                            }
                        }

                    }

                } else {

                    // Vertices cached from an earlier fetch are drawn at once, with no request.
                    if (this.areaCallback != null) {

                        this.areaCallback.onDesenharAreaAutomatica(tagAreaAutomatica, verticesAreaAutomatica, areasDinamicasJson.getAreasAutomaticasAtivas()[i].getFatorDinamica());

                    }

                    // Atualiza a data em que foi preenchida
                    AreasDinamicasUtil.salvarDataAreaAutomaticaAtiva(ctx, tagAreaAutomatica);

                    if (Util.taxistaNaArea(verticesAreaAutomatica, new double[]{this.gpsData.getLatitude(), this.gpsData.getLongitude()})) {

                        this.dentroAreaAutomatica = true;
                        if (this.dentroAreaCallback != null) {
                            this.dentroAreaCallback.onDentroArea(true);
                        }

                    }

                }

            }
        }

        // Se possuir alguma área que está na fila para buscar os vértices
        if (this.filaAreasAutomaticasParaBuscar.size() > 0) {

            // Inactive areas are removed by the fetch once its queue empties, so that check runs
            // here only when nothing is queued.
            this.iniciarBuscaPorVerticesAreasAutomaticas();

        } else {

            // Caso não tenha mais áreas para carregar os vértices
            checarAreasAutomaticasInativas();

        }
    }

    /**
     * Asks the callback to remove each drawn automatic tag missing from the active list, iterating
     * over a copy so the callback may change the drawn list during the loop.
     */
    private void checarAreasAutomaticasInativas() {

        List<String> tagsAreasDesenhadasUsadas = new ArrayList<>(getTagsAreasAutomaticasDesenhadas());

        for (int j = 0; j < tagsAreasDesenhadasUsadas.size(); j++) {

            String tagAreaUsada = tagsAreasDesenhadasUsadas.get(j);

            if (!getTagsAreasAutomaticasAtivas().contains(tagAreaUsada)) {

                this.areaCallback.onRemoverAreaAutomatica(tagAreaUsada);
            }

        }

    }

    /**
     * Same flow as the automatic handler for manual areas, except that a match sets dentroArea,
     * which the poll response had reset to false.
     */
    private void tratarAreasAtivas(AreasDinamicasObj.AreasDinamicasJson areasDinamicasJson) {

        this.tagsAreasAtivas = new ArrayList<>();

        if (areasDinamicasJson.getAreasAtivas() == null || areasDinamicasJson.getAreasAtivas().length == 0) {

            this.checarAreasInativas();

            return;
        }


        // Cria uma fila de áreas cujos vértices ainda não foram buscados ou estão desatualizados
        for (int i = 0; i < areasDinamicasJson.getAreasAtivas().length; i++) {

            String tagAtiva = areasDinamicasJson.getAreasAtivas()[i].getTag();
            this.tagsAreasAtivas.add(tagAtiva);
            if (this.tagsAreasDesenhadas.contains(tagAtiva)) {

                if (this.areaCallback != null) {

                    this.areaCallback.onAtualizarArea(tagAtiva, areasDinamicasJson.getAreasAtivas()[i].getFatorDinamica());

                }

                // Atualiza a data em que foi preenchida
                AreasDinamicasUtil.salvarDataAreaAtiva(ctx, tagAtiva);

                if (Util.taxistaNaArea(AreasDinamicasUtil.carregarVerticesAreaDinamica(ctx, tagAtiva), new double[]{this.gpsData.getLatitude(), this.gpsData.getLongitude()})) {
                    this.dentroArea = true;
                    if (this.dentroAreaCallback != null) {
                        this.dentroAreaCallback.onDentroArea(true);
                    }

                }

            } else {

                double[][] verticesAreaDinamica = AreasDinamicasUtil.carregarVerticesAreaDinamica(ctx, tagAtiva);

                // A cached manual area needs at least three vertices; otherwise its tag waits in
                // the queue.
                if (verticesAreaDinamica == null || verticesAreaDinamica.length < 3) {

                    if (!this.filaAreasParaBuscar.contains(tagAtiva)) {

                        this.filaAreasParaBuscar.add(tagAtiva);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            this.fatoresAreasParaBuscar.putIfAbsent(tagAtiva, areasDinamicasJson.getAreasAtivas()[i].getFatorDinamica());
                        } else {
                            if (!this.fatoresAreasParaBuscar.containsKey(tagAtiva)) {
                                this.fatoresAreasParaBuscar.put(tagAtiva, areasDinamicasJson.getAreasAtivas()[i].getFatorDinamica());
                            }
                        }

                    }

                } else {

                    if (this.areaCallback != null) {

                        this.areaCallback.onDesenharArea(tagAtiva, verticesAreaDinamica, areasDinamicasJson.getAreasAtivas()[i].getFatorDinamica());

                    }

                    // Atualiza a data em que foi preenchida
                    AreasDinamicasUtil.salvarDataAreaAtiva(ctx, tagAtiva);

                    if (Util.taxistaNaArea(verticesAreaDinamica, new double[]{this.gpsData.getLatitude(), this.gpsData.getLongitude()})) {
                        this.dentroArea = true;
                        if (this.dentroAreaCallback != null) {
                            this.dentroAreaCallback.onDentroArea(true);
                        }

                    }

                }

            }
        }

        // Se possuir alguma área que está na fila para buscar os vértices
        if (this.filaAreasParaBuscar.size() > 0) {

            // The automatic handler may already have started its own fetch, so both fetches can
            // run at the same time.
            this.iniciarBuscaPorVertices();

        } else {
            // Caso não tenha mais áreas para carregar os vértices
            checarAreasInativas();
        }
    }

    /**
     * Requests vertices for one manual tag; the response stores them, tests the position, draws
     * the area, drops the tag and continues with the next queued tag. Any failure clears the whole
     * queue and polls again later. Returns whether enviar accepted the request.
     */
    public boolean buscarVerticesArea(String tagArea) {

        if (this.serviceBuscarVertices == null) {

            this.serviceBuscarVertices = new BuscarAreaDinamicaVerticesService(ctx, (mensagemErro, object) -> {

                boolean success = false;


                if (object != null) {
                    AreaDinamicaVerticesObj areaDinamicaVerticesObj = (AreaDinamicaVerticesObj) object;
                    if (areaDinamicaVerticesObj.isSuccess()) {

                        // Recebe o objeto contendo os vértices da área
                        AreaDinamicaVerticesObj.AreaDinamicaVerticesJson areaDinamicaVerticesJson = areaDinamicaVerticesObj.getResponse();

                        //Salva os vértices para consultas futuras
                        AreasDinamicasUtil.salvarVerticesAreaDinamica(ctx, areaDinamicaVerticesJson.getTag(), areaDinamicaVerticesJson.getVertices());

                        String tag = areaDinamicaVerticesJson.getTag();
                        // Removing the factor keeps the map from growing; a tag with no recorded
                        // factor is drawn with 1.0.
                        Double fatorArea = this.fatoresAreasParaBuscar.remove(tag);

                        // The inside test uses the vertices as reloaded from storage, while the
                        // drawing below uses those in the response.
                        double[][] verticesArea = AreasDinamicasUtil.carregarVerticesAreaDinamica(ctx, tag);


                        // Without a valid position the manual flag is forced to outside and
                        // listeners are told so.
                        if (!Util.invalidPosition(this.gpsData)) {

                            if (Util.taxistaNaArea(verticesArea, new double[]{this.gpsData.getLatitude(), this.gpsData.getLongitude()})) {

                                this.dentroArea = true;
                                if (this.dentroAreaCallback != null) {
                                    this.dentroAreaCallback.onDentroArea(true);
                                }
                            }

                        } else {

                            this.dentroArea = false;
                            if (this.dentroAreaCallback != null) {
                                this.dentroAreaCallback.onDentroArea(false);
                            }

                        }
                        if (this.areaCallback != null) {

                            this.areaCallback.onDesenharArea(tag, areaDinamicaVerticesJson.getVertices(), fatorArea != null ? fatorArea : 1.0);

                        }

                        // The tag has to leave the queue before the next call, or the same tag
                        // would be requested again.
                        this.filaAreasParaBuscar.remove(tag);

                        iniciarBuscaPorVertices();

                        // reseta a quantidade de respostas com erro
                        qntRespostasBackendErro = 0;

                        success = true;

                    }
                }

                if (!success) {

                    if (!Util.ehVazio(mensagemErro)) {
                        CrashUtil.logException(new Exception("Erro ao receber vértices de uma área: " + mensagemErro));
                    } else {
                        CrashUtil.logException(new Exception("Erro ao receber vértices de uma área: resposta nula"));
                    }
                    // Para evitar possíveis loops caso o erro esteja na requisição

                    limparFilaAreasParaBuscar();

                    if (instance == null || ctx == null) {
                        return;
                    }

                    // This counter is shared with poll responses, so failed polls and failed
                    // vertex responses add up toward the same limit.
                    contarRespostasBackendErro();

                    if (this.handler != null) {

                        this.handler.postDelayed(() ->
                        {
                            if (instance == null || ctx == null) {
                                return;
                            }


                            // The busy flag stays set until this retry runs, so for 60 s no poll
                            // response and no buscarAreas call starts another cycle.
                            this.buscandoVertices = false;

                            buscarInformacoesAreas();


                        }, TEMPO_POLLING_ERRO_BACKEND);

                    }

                }

            });

        }


        AreaDinamicaVerticesObj input = new AreaDinamicaVerticesObj();
        input.setTaxista_id(taxiSetupObj.getTaxistaID());
        input.setUser_id(confObj.getToken());
        input.setTag(tagArea);

        this.serviceBuscarVertices.setShowProgress(this.showProgress);

        boolean isExecutou = this.serviceBuscarVertices.enviar(input);

        if (isExecutou) {

            qntTentativasEnvioErro = 0;

        } else {

            // Para evitar possíveis loops caso o erro esteja na requisição
            limparFilaAreasParaBuscar();
            // A refused send drops every queued tag; the retry after 15 s polls again, which
            // queues the still missing tags from the fresh response.
            contarTentativaEnvioErro();

            if (this.handler != null) {

                this.handler.postDelayed(() ->
                {
                    if (instance == null || ctx == null) {
                        return;
                    }

                    this.buscandoVertices = false;

                    buscarInformacoesAreas();

                }, TEMPO_POLLING_ERRO_DISPOSITIVO);

            }
        }

        return isExecutou;

    }

    /**
     * Requests vertices for all queued automatic tags at once; tagArea is the comma-joined list
     * built in iniciarBuscaPorVerticesAreasAutomaticas, and the response maps each tag to its
     * encoded vertices.
     */
    public boolean buscarVerticesAreaAutomatica(String tagArea) {

        if (this.serviceBuscarVerticesAreaAutomatica == null) {

            this.serviceBuscarVerticesAreaAutomatica = new BuscarAreaDinamicaAutomaticaVerticesService(ctx, (mensagemErro, object) -> {

                boolean success = false;

                if (object != null) {

                    AreaDinamicaAutomaticaVerticesObj areaDinamicaAutomaticaVerticesObj = (AreaDinamicaAutomaticaVerticesObj) object;
                    // A success flag with a null response counts as a failure.
                    if (areaDinamicaAutomaticaVerticesObj.isSuccess() && areaDinamicaAutomaticaVerticesObj.getResponse() != null) {

                        // Percorre os vértices recebidos de cada área
                        for (Map.Entry<String, List<String>> area : areaDinamicaAutomaticaVerticesObj.getResponse().getVertexes().entrySet()) {

                            String tag = area.getKey();
                            // One row per encoded string, each row holding latitude and longitude.
                            double[][] vertices = new double[area.getValue().size()][2];

                            // Cada vértice vem codificado como polyline
                            for (int i = 0; i < area.getValue().size(); i++) {

                                // Each string is decoded as a polyline and only its first point is
                                // kept, so one string yields one vertex.
                                LatLng latLng = PolyUtil.decode(area.getValue().get(i)).get(0);
                                vertices[i] = new double[]{latLng.latitude, latLng.longitude};

                            }

                            //Salva os vértices para consultas futuras
                            AreasDinamicasUtil.salvarVerticesAreaDinamicaAutomatica(ctx, tag, vertices);

                            // A tag with no recorded factor is drawn with 1.0.
                            Double fatorArea = this.fatoresAreasAutomaticasParaBuscar.remove(tag);

                            double[][] verticesArea = AreasDinamicasUtil.carregarVerticesAreaDinamicaAutomatica(ctx, tag);

                            if (!Util.invalidPosition(this.gpsData)) {

                                if (Util.taxistaNaArea(verticesArea, new double[]{this.gpsData.getLatitude(), this.gpsData.getLongitude()})) {

                                    this.dentroAreaAutomatica = true;
                                    if (this.dentroAreaCallback != null) {
                                        this.dentroAreaCallback.onDentroArea(true);
                                    }
                                }

                            } else {

                                this.dentroAreaAutomatica = false;
                                if (this.dentroAreaCallback != null) {
                                    this.dentroAreaCallback.onDentroArea(false);
                                }

                            }
                            if (this.areaCallback != null) {

                                this.areaCallback.onDesenharAreaAutomatica(tag, vertices, fatorArea != null ? fatorArea : 1.0);

                            }

                            // A tag missing from the response stays queued; with queue [a, b] and
                            // only a returned, the next request asks for b alone.
                            this.filaAreasAutomaticasParaBuscar.remove(tag);

                        }


                        // With the queue empty this schedules the next poll and removes inactive
                        // automatic areas.
                        iniciarBuscaPorVerticesAreasAutomaticas();

                        // reseta a quantidade de respostas com erro
                        qntRespostasBackendErro = 0;

                        success = true;

                    }
                }

                if (!success) {

                    if (!Util.ehVazio(mensagemErro)) {
                        CrashUtil.logException(new Exception("Erro ao receber vértices de uma área: " + mensagemErro));
                    } else {
                        CrashUtil.logException(new Exception("Erro ao receber vértices de uma área: resposta nula"));
                    }
                    // Para evitar possíveis loops caso o erro esteja na requisição

                    limparFilaAreasAutomaticasParaBuscar();

                    if (instance == null || ctx == null) {
                        return;
                    }

                    // Counts toward the same limit as failed poll responses and manual vertex
                    // failures.
                    contarRespostasBackendErro();

                    if (this.handler != null) {

                        this.handler.postDelayed(() ->
                        {
                            if (instance == null || ctx == null) {
                                return;
                            }

                            // Cleared only when the retry runs, which keeps every other cycle
                            // start blocked for 60 s.
                            this.buscandoVerticesAreasAutomaticas = false;

                            buscarInformacoesAreas();


                        }, TEMPO_POLLING_ERRO_BACKEND);

                    }

                }

            });

        }


        AreaDinamicaAutomaticaVerticesObj input = new AreaDinamicaAutomaticaVerticesObj();
        input.setTaxistaId(taxiSetupObj.getTaxistaID());
        input.setUserId(confObj.getToken());
        // Receives the comma-joined tag list rather than a single tag.
        input.setCelulas(tagArea);

        this.serviceBuscarVerticesAreaAutomatica.setShowProgress(this.showProgress);

        boolean isExecutou = this.serviceBuscarVerticesAreaAutomatica.enviar(input);

        if (isExecutou) {

            // Only an accepted send resets the refused-send counter.
            qntTentativasEnvioErro = 0;

        } else {

            // Para evitar possíveis loops caso o erro esteja na requisição
            limparFilaAreasAutomaticasParaBuscar();
            contarTentativaEnvioErro();

            if (this.handler != null) {

                this.handler.postDelayed(() ->
                {
                    if (instance == null || ctx == null) {
                        return;
                    }

                    this.buscandoVerticesAreasAutomaticas = false;

                    buscarInformacoesAreas();

                }, TEMPO_POLLING_ERRO_DISPOSITIVO);

            }
        }

        return isExecutou;

    }

    /**
     * With an empty queue it clears the busy flag, schedules the regular poll after 60 s unless
     * the other fetch runs or a poll is pending, and removes inactive drawn areas. Otherwise it
     * marks the fetch busy and requests the first queued tag 100 ms later.
     */
    private void iniciarBuscaPorVertices() {

        if (instance == null || ctx == null) {
            return;
        }

        if (getFilaAreasParaBuscar().size() == 0) {

            this.buscandoVertices = false;

            if (this.handler != null && !this.buscandoVerticesAreasAutomaticas && !this.aguardandoTempoPolling) {

                this.aguardandoTempoPolling = true;
                this.handler.postDelayed(() ->
                {
                    // Cleared first, so a start after a stopped poll can poll again.
                    this.aguardandoTempoPolling = false;
                    if (instance == null || ctx == null) {
                        return;
                    }
                    if (deveDesativarPolling()) {
                        return;
                    }

                    buscarInformacoesAreas();

                }, TEMPO_POLLING_DEFAULT);

            }

            // remove as áreas desenhadas que não estão mais ativas
            checarAreasInativas();

            return;
        }

        this.buscandoVertices = true;

        if (this.handler != null) {

            this.handler.postDelayed(() ->
            {
                if (instance == null || ctx == null) {
                    return;
                }

                // Checked again after the 100 ms delay because a failure may have replaced the
                // queue with an empty one meanwhile.
                if (deveDesativarPolling() || getFilaAreasParaBuscar().size() == 0) {
                    this.buscandoVertices = false;
                    return;
                }

                // Only the first tag is requested; its response removes it and calls back here for
                // the next.
                buscarVerticesArea(getFilaAreasParaBuscar().get(0));


            }, 100);

        }

    }

    /**
     * Drains the automatic queue like iniciarBuscaPorVertices, but sends every queued tag in one
     * request.
     */
    private void iniciarBuscaPorVerticesAreasAutomaticas() {

        if (instance == null || ctx == null) {
            return;
        }

        if (getFilaAreasAutomaticasParaBuscar().size() == 0) {

            this.buscandoVerticesAreasAutomaticas = false;

            // Skipped while the manual fetch runs or a poll is pending, leaving the scheduling to
            // the fetch that ends last.
            if (this.handler != null && !this.buscandoVertices && !this.aguardandoTempoPolling) {

                this.aguardandoTempoPolling = true;
                this.handler.postDelayed(() ->
                {
                    // Cleared first, so a start after a stopped poll can poll again.
                    this.aguardandoTempoPolling = false;
                    if (instance == null || ctx == null) {
                        return;
                    }
                    if (deveDesativarPolling()) {
                        return;
                    }

                    buscarInformacoesAreas();

                }, TEMPO_POLLING_DEFAULT);

            }

            // remove as áreas desenhadas que não estão mais ativas
            checarAreasAutomaticasInativas();

            return;
        }

        this.buscandoVerticesAreasAutomaticas = true;

        if (this.handler != null) {

            this.handler.postDelayed(() ->
            {
                if (instance == null || ctx == null) {
                    return;
                }

                if (deveDesativarPolling() || getFilaAreasAutomaticasParaBuscar().size() == 0) {
                    this.buscandoVerticesAreasAutomaticas = false;
                    return;
                }

                // Joins the tags with commas and drops the final one; for example [a, b] gives
                // a,b, and then a,b. The queue is known to be non-empty here, so the cut never
                // runs on an empty string.
                String tagAreasAutomaticas = "";

                for (String tagArea : getFilaAreasAutomaticasParaBuscar()) {

                    tagAreasAutomaticas = tagAreasAutomaticas + tagArea + ",";

                }

                tagAreasAutomaticas = tagAreasAutomaticas.substring(0, tagAreasAutomaticas.length() - 1);

                buscarVerticesAreaAutomatica(tagAreasAutomaticas);


            }, 100);

        }

    }

    /**
     * Skipped while vertices are being fetched, because the fetch that ends last schedules the
     * poll, and while a poll is already pending.
     */
    private void buscarInformacoesAreasNovamente(boolean erro, int tempoPolling) {

        // Evita que as áreas sejam buscadas novamente durante a busca de vértices
        if (this.buscandoVertices || this.buscandoVerticesAreasAutomaticas || this.aguardandoTempoPolling) {
            return;
        }
        // Set before posting, so a second response arriving in the meantime returns early.
        this.aguardandoTempoPolling = true;

        if (this.handler != null) {

            // Server intervals of 1000 ms or less, including the 0 used on failure, fall back to
            // 60 s; 30000 ms is used as sent.
            this.handler.postDelayed(() ->
            {
                // Cleared first, so a start after a stopped poll can poll again.
                this.aguardandoTempoPolling = false;
                if (instance == null || ctx == null) {
                    return;
                }
                if (deveDesativarPolling()) {
                    return;
                }


                buscarInformacoesAreas();

            }, tempoPolling <= 1000 ? TEMPO_POLLING_DEFAULT : tempoPolling);

        }

    }

    /**
     * True when the singleton or context is gone, the position is invalid or the error limit was
     * reached; every regular poll runnable checks it before sending.
     */
    private boolean deveDesativarPolling() {

        return instance == null || ctx == null || Util.invalidPosition(this.gpsData) || this.limiteErroAtingido;
    }

    /**
     * Counts one refused send; with a limit of 3 the third in a row sets the flag and reports the
     * error, and later calls return at once, so the error is reported a single time.
     */
    private void contarTentativaEnvioErro() {

        if (this.limiteErroAtingido) {
            return;
        }

        qntTentativasEnvioErro++;

        if (qntTentativasEnvioErro >= qntMaximaErrosConsecutivos) {

            this.limiteErroAtingido = true;

            if (instance == null || ctx == null) {
                return;
            }

            this.areaCallback.onError(R.string.erroObterAreasDinamicas);

        }

    }

    /**
     * Counts one failed response the same way; the two counters trip the same flag independently.
     */
    private void contarRespostasBackendErro() {

        if (this.limiteErroAtingido) {
            return;
        }

        qntRespostasBackendErro++;

        if (qntRespostasBackendErro >= qntMaximaErrosConsecutivos) {

            this.limiteErroAtingido = true;

            if (instance == null || ctx == null) {
                return;
            }

            this.areaCallback.onError(R.string.erroObterAreasDinamicas);

        }

    }

    /**
     * Removes each drawn manual tag absent from the active list, iterating over a copy so the
     * callback can change the drawn list.
     */
    private void checarAreasInativas() {

        List<String> tagsAreasDesenhadasUsadas = new ArrayList<>(getTagsAreasDesenhadas());

        for (int j = 0; j < tagsAreasDesenhadasUsadas.size(); j++) {

            String tagAreaUsada = tagsAreasDesenhadasUsadas.get(j);

            if (!getTagsAreasAtivas().contains(tagAreaUsada)) {

                this.areaCallback.onRemoverArea(tagAreaUsada);
            }

        }

    }

    /**
     * These getters return the live lists, not copies, so callers see and can change the manager's
     * state.
     */
    public List<String> getTagsAreasAtivas() {
        return tagsAreasAtivas;
    }

    public List<String> getTagsAreasAutomaticasAtivas() {
        return tagsAreasAutomaticasAtivas;
    }

    public List<String> getTagsAreasDesenhadas() {
        return tagsAreasDesenhadas;
    }

    public List<String> getTagsAreasAutomaticasDesenhadas() {
        return tagsAreasAutomaticasDesenhadas;
    }

    public List<String> getFilaAreasParaBuscar() {
        return filaAreasParaBuscar;
    }

    /**
     * Replaces the queue instead of clearing it, so a list obtained earlier through the getter
     * keeps its tags.
     */
    public void limparFilaAreasParaBuscar() {
        this.filaAreasParaBuscar = new ArrayList<>();
    }

    public List<String> getFilaAreasAutomaticasParaBuscar() {
        return filaAreasAutomaticasParaBuscar;
    }

    /**
     * Same replacement for the automatic queue, also returning the new empty list.
     */
    public List<String> limparFilaAreasAutomaticasParaBuscar() {
        return this.filaAreasAutomaticasParaBuscar = new ArrayList<>();
    }

    /**
     * Cancels every pending runnable on the handler, then resets counters and flags and empties
     * every list in place; the singleton and its callbacks stay, and getInstance supplies a new
     * handler.
     */
    public void limparDados() {

        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }

        this.handler = null;

        this.gpsData = null;

        this.qntTentativasEnvioErro = 0;

        this.qntRespostasBackendErro = 0;

        this.limiteErroAtingido = false;

        this.aguardandoTempoPolling = false;

        this.buscandoVertices = false;

        this.buscandoVerticesAreasAutomaticas = false;

        this.showProgress = false;

        this.tagsAreasAtivas.clear();
        this.tagsAreasDesenhadas.clear();
        this.filaAreasParaBuscar.clear();
        this.fatoresAreasParaBuscar.clear();
        this.fatoresAreasAutomaticasParaBuscar.clear();

        this.filaAreasAutomaticasParaBuscar.clear();
        this.tagsAreasAutomaticasAtivas.clear();
        this.tagsAreasAutomaticasDesenhadas.clear();

    }

    /**
     * Removes each drawn automatic area whose stored vertices all lie inside the given manual
     * polygon; an area with zero stored vertices counts as inside. Tags are collected first and
     * removed afterwards, so the callback may change the drawn list.
     */
    public void verificarAreaAutomaticaDentroManual(double[][] verticesArea) {

        List<String> tagsAreaDentro = new ArrayList<>();

        double[][] areaAtual;
        boolean dentroArea;
        for (String tagAreaAutomatica : this.tagsAreasAutomaticasDesenhadas) {

            areaAtual = AreasDinamicasUtil.carregarVerticesAreaDinamicaAutomatica(ctx, tagAreaAutomatica);

            dentroArea = true;

            for (double[] vertice : areaAtual) {

                if (!Util.pontoDentroDaArea(verticesArea, vertice)) {

                    dentroArea = false;
                    break;

                }

            }

            if (dentroArea) {
                tagsAreaDentro.add(tagAreaAutomatica);
            }

        }

        for (String tagAreaDentro : tagsAreaDentro) {

            this.areaCallback.onRemoverAreaAutomatica(tagAreaDentro);

        }

    }

    /**
     * True when every given point lies inside one single drawn manual area; points split across
     * two areas do not count, and an empty list is true as soon as any manual area is drawn.
     */
    public boolean isAreaAutomaticaDentroManual(List<LatLng> verticesArea) {

        double[][] areaAtual;

        boolean dentroArea;
        for (String tagAreaManual : this.tagsAreasDesenhadas) {

            areaAtual = AreasDinamicasUtil.carregarVerticesAreaDinamica(ctx, tagAreaManual);

            dentroArea = true;

            for (LatLng latLng : verticesArea) {

                double[] vertice = new double[]{latLng.latitude, latLng.longitude};

                if (!Util.pontoDentroDaArea(areaAtual, vertice)) {

                    dentroArea = false;
                    break;

                }

            }

            if (dentroArea) {
                return true;
            }

        }

        return false;
    }
}
