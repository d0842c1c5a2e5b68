/*
 * Turns a GPS reading into a position message and sends it over the shared CoreCommWS socket.
 * During a ride, the raw reading may be swapped for the trip's Kalman-filtered location, and km,
 * seconds and distance are filled from the stored request. A failed send falls back to the polling
 * position service in contingency mode and is logged, and every fourth counted failure restores
 * the socket. The class also schedules the polling intent service and picks the send interval from
 * stored settings.
 */
package br.com.pelrenia.taxi.drivermachine.servico.core;

import android.content.Context;
import android.content.Intent;

import br.com.pelrenia.taxi.drivermachine.gps.GPSDataObj;
import br.com.pelrenia.taxi.drivermachine.obj.GCM.ControlPollingService;
import br.com.pelrenia.taxi.drivermachine.obj.GCM.MessageController;
import br.com.pelrenia.taxi.drivermachine.obj.GCM.Polling.SE_TaxiPosicao;
import br.com.pelrenia.taxi.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.pelrenia.taxi.drivermachine.obj.json.TaxiPosicaoObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.pelrenia.taxi.drivermachine.servico.EnviarPosicaoIntentService;
import br.com.pelrenia.taxi.drivermachine.servico.RegistrarErroService;
import br.com.pelrenia.taxi.drivermachine.util.CrashUtil;
import br.com.pelrenia.taxi.drivermachine.util.ManagerUtil;
import br.com.pelrenia.taxi.drivermachine.util.PowerManagerUtil;
import br.com.pelrenia.taxi.drivermachine.util.Util;
import br.com.pelrenia.taxi.drivermachine.util.location.LocationGooglePlayRetriever;
import br.com.pelrenia.taxi.drivermachine.util.location.TrajetoManager;

import com.google.gson.JsonObject;

public class PosicaoWS {

    /**
     * Default send intervals in ms, used when the stored seconds value is 0 or less.
     */
    private static final int INTERVALO_PADRAO_COM_CORRIDA = 10000;
    private static final int INTERVALO_PADRAO_SEM_CORRIDA = 30000;

    protected Context ctx;
    protected TaxiSetupObj taxiSetupObj;
    protected FcmConfigObj confObj;
    protected SolicitacaoSetupObj solObj;

    private static final String WEBSOCKET = "websocket";
    private static final String WSC_ROUTE = "wsc_route";
    private static final String ROTA_POSICAO = "position";

    private static final String USER_ID = "user_id";
    private static final String TAXI_ID = "taxista_id";
    private static final String LATITUDE = "lat";
    private static final String LONGITUDE = "lng";
    private static final String KM = "km";
    private static final String SEC = "sec";
    private static final String ACURACIA = "acu";
    private static final String DISTANCIA_KM = "distancia_km";
    private static final String VELOCIDADE = "vel";
    private static final String TEMPO_DECORRIDO = "ert";
    private static final String FLUXO = "fluxo";
    private static final String VERSAO = "versao";
    private static final String BATERIA = "bateria";
    private static final String CARREGANDO = "carregando";
    private static final String ECONOMIA = "economia";
    private static final String SOLICITACAO_ID = "solicitacao_id";

    /**
     * Failures counted since the last restore; a successful send does not reset it.
     */
    private int failedSends = 0;
    private final int MAXIMUM_FAILED_SENDS = 3;

    private long ultimoEnvioPosicao;
    /**
     * Runnable scheduled by iniciarAlarme; each run starts EnviarPosicaoIntentService.
     */
    protected Runnable posicaoPollingRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(ctx, EnviarPosicaoIntentService.class);
            ctx.startService(intent);
        }
    };

    public PosicaoWS(Context ctx) {
        this.ctx = ctx;
        this.taxiSetupObj = TaxiSetupObj.carregar(ctx);
        this.confObj = FcmConfigObj.carregar(ctx);
        this.solObj = SolicitacaoSetupObj.carregar(ctx);
    }

    /**
     * Flattens the position into one JSON message. The route goes under wsc_route, and booleans
     * are sent as 1 or 0.
     */
    private JsonObject makePayload(TaxiPosicaoObj posicao, String route) {
        JsonObject message = new JsonObject();

        message.addProperty(WSC_ROUTE, route);
        message.addProperty(USER_ID, posicao.getUser_id());
        message.addProperty(TAXI_ID, posicao.getTaxista_id());
        message.addProperty(LATITUDE, posicao.getLatitude());
        message.addProperty(LONGITUDE, posicao.getLongitude());
        message.addProperty(KM, posicao.getKm());
        message.addProperty(SEC, posicao.getSec());
        message.addProperty(ACURACIA, posicao.getAcuracia());
        message.addProperty(DISTANCIA_KM, posicao.getDistanciaKm());
        message.addProperty(VELOCIDADE, posicao.getVelocidade());
        message.addProperty(TEMPO_DECORRIDO, posicao.getTempoDecorrido());
        message.addProperty(FLUXO, posicao.getFluxo());
        // The regex drops a dotted, all-letter middle segment, so 3.5.beta.1 is sent as 3.5.1.
        message.addProperty(VERSAO, ManagerUtil.getAppVersion(ctx).replaceAll("\\.([a-zA-Z])+\\.", "."));// Substitui o texto do meio da versao do app
        message.addProperty(BATERIA, ManagerUtil.getBatteryPercentage(ctx));
        message.addProperty(CARREGANDO, ManagerUtil.isPowerPlugged(ctx) ? 1 : 0);
        message.addProperty(ECONOMIA, PowerManagerUtil.isPowerSaveMode(this.ctx) ? 1 : 0);
        message.addProperty(WEBSOCKET, posicao.isWebsocket() ? 1 : 0);
        message.addProperty(SOLICITACAO_ID, posicao.getSolicitacaoId());

        return message;
    }

    /**
     * Builds and sends one position, and may change the fluxo of the GPSDataObj passed in. An
     * invalid position is logged and not sent, but only after the object has been built.
     */
    public void enviar(GPSDataObj data) {
        if (!Util.ehVazio(solObj.getSolicitacaoID())) {
            TrajetoManager trajetoManager = TrajetoManager.getInstance(ctx);
            GPSDataObj kalmanData = trajetoManager.getCurrentKalmanLocation();

            // The filtered location replaces the reading only while a request ID is set, the trip
            // in progress is not finished, and the filtered coordinates are valid.
            if (kalmanData != null
                    && !trajetoManager.getTrajetoEmAndamento().isFinalizado()
                    && !Util.invalidPosition(kalmanData.getLongitude(), kalmanData.getLatitude()) ) {
                CrashUtil.log("Trocando: " + data.toString() + " => " + kalmanData);

                // K is added when fluxo is empty, lacks K, or is shorter than two characters, so a
                // fluxo of just K also qualifies.
                if(Util.ehVazio(kalmanData.getFluxo()) || !kalmanData.getFluxo().contains("K") || kalmanData.getFluxo().length() < 2)
                    kalmanData.addFluxo("K");

                data = kalmanData;
            }
        }

        TaxiPosicaoObj objeto = new TaxiPosicaoObj();

        objeto.setWebsocket(true); // Carrega valor TRUE, indicando que o tipo do envio são pelo WS.
        objeto.setUser_id(confObj.getToken());
        objeto.setTaxista_id(taxiSetupObj.getTaxistaID());
        objeto.setLatitude(data.getLatitude());
        objeto.setLongitude(data.getLongitude());
        objeto.setAcuracia(data.getAcuracia());

        if(data.hasVelocidade())
            objeto.setVelocidade(data.getVelocidade());

        objeto.setTempoDecorrido(data.getQuando());

        // W is added unless the fluxo already contains it.
        if(Util.ehVazio(data.getFluxo()) || !data.getFluxo().contains("W"))
            data.addFluxo("W");// W de Websocket

        objeto.setFluxo(data.getFluxo());

        // Ride fields are set only when a request with a status is stored. For any status other
        // than ACEITO, km and sec are sent as 0.
        if(solObj.getSolicitacao() != null && solObj.getSolicitacao().getStatusSolicitacao() != null){
            String status = solObj.getSolicitacao().getStatusSolicitacao().getStatus();
            objeto.setSolicitacaoId(solObj.getSolicitacaoID());
            TrajetoManager trajetoManager = null;

            if(StatusSolicitacaoEnum.ACEITO.getData().equals(status)){
                objeto.setKm(solObj.getKm());
                objeto.setSec(solObj.getSec());

                trajetoManager = TrajetoManager.getInstance(ctx);

                // The distance is divided by 1000.0 into distancia_km, so 2500 becomes 2.5. It is
                // skipped when isSolicitacaoMacaneta() is true or there is no accepted trip.
                if(trajetoManager.getTrajetoAceito() != null && !solObj.isSolicitacaoMacaneta()) {
                    objeto.setDistanciaKm(
                            trajetoManager.getTrajetoAceito().getDistanciaPercorrida() / 1000.0);
                }
            }
            else {
                objeto.setKm("0");
                objeto.setSec("0");
            }
        }

        if (Util.invalidPosition(data.getLongitude(), data.getLatitude())) {
            CrashUtil.logException(new Exception("PosicaoWS: Invalid position, will not be sent."));
            return;
        }

        boolean sendResult = CoreCommWS.getInstance(ctx).enviar(makePayload(objeto, ROTA_POSICAO));

        // On failure, the polling position service, if one exists, is marked as contingency and
        // executed.
        if (!sendResult) {
            ControlPollingService pollingService = MessageController.getInstance(ctx).getPollingService();

            if (pollingService != null && pollingService.getTaxiPosicaoService() != null) {
                SE_TaxiPosicao sePosicao = pollingService.getTaxiPosicaoService();
                sePosicao.setContingencia(true);
                sePosicao.execute();
            }

            CrashUtil.logException(new Exception("PosicaoWS: Error on position send."));
            RegistrarErroService.registrar(ctx, "PosicaoWS", "Erro ao tentar enviar a posição via ws");

            // failedSends climbs to 1, 2 and 3 on three failures; the fourth failure restores the
            // socket and resets it to 0.
            if (failedSends < MAXIMUM_FAILED_SENDS) {
                ++failedSends;
            } else {
                CoreCommWS.getInstance(ctx)
                        .restoreConnection();
                failedSends = 0;
            }
        } else {
            // The logged payload is rebuilt, so it lacks the wsc_mt block added to the sent object
            // and may show newer battery values.
            CrashUtil.log("Position sent via wbsocket: " + makePayload(objeto, ROTA_POSICAO));
        }
    }

    /**
     * Starts location retrieval, then schedules the polling runnable after interval ms if a
     * polling service exists; otherwise only the retrieval starts.
     */
    public void iniciarAlarme(int interval) {
        LocationGooglePlayRetriever.getInstance(ctx).startRetrieval();

        ControlPollingService pollingService = MessageController.getInstance(ctx).getPollingService();

        if (pollingService != null) {
            pollingService.postDelayed(
                    posicaoPollingRunnable,
                    interval,
                    2);
        }
    }

    /**
     * Returns stored seconds × 1000, using the with-ride setting when a request ID is set, so 5
     * gives 5000 ms. A value of 0 or less falls back to 10000 or 30000.
     */
    public int getIntervaloEnvioPosicao(){
        UltimaPosicaoSetupObj ultimaPosicao = UltimaPosicaoSetupObj.carregar(ctx);

        if(!Util.ehVazio(solObj.getSolicitacaoID())) {
            int intervalo = (ultimaPosicao.getIntervaloPollingPosicaoTaxiComCorrida() * 1000);

            return intervalo > 0 ? intervalo : INTERVALO_PADRAO_COM_CORRIDA;
        }

        int intervalo = ultimaPosicao.getIntervaloPollingPosicaoTaxiSemCorrida() * 1000;

        return intervalo > 0 ? intervalo : INTERVALO_PADRAO_SEM_CORRIDA;
    }

    public long getUltimoEnvioPosicao() {
        return this.ultimoEnvioPosicao;
    }

    public void setUltimoEnvioPosicao(long ultimoEnvioPosicao) {
        this.ultimoEnvioPosicao = ultimoEnvioPosicao;
    }

}
