package br.com.pelrenia.taxi.drivermachine.servico.core;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.pelrenia.taxi.drivermachine.gps.GPSDataObj;
import br.com.pelrenia.taxi.drivermachine.obj.GCM.MessageController;
import br.com.pelrenia.taxi.drivermachine.obj.GCM.Polling.SE_TaxiPosicao;
import br.com.pelrenia.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.pelrenia.taxi.drivermachine.obj.json.AlterarStatusTaxiObj;
import br.com.pelrenia.taxi.drivermachine.obj.json.TaxiPosicaoObj;
import br.com.pelrenia.taxi.drivermachine.obj.json.WsAvailableRideObj;
import br.com.pelrenia.taxi.drivermachine.obj.json.WsPingObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.pelrenia.taxi.drivermachine.util.CrashUtil;
import br.com.pelrenia.taxi.drivermachine.util.Util;

import com.google.android.gms.common.internal.Objects;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

/**
 * Process-wide entry point for the web socket. It sends position and status, and routes server
 * messages by type and name.
 */
public class WSManager {

    private PosicaoWS posicaoWS;
    private StatusWS statusWS;

    private static WSManager instance;
    protected Context ctx;

    private static final String CALLBACK_MESSAGE_TYPE = "callback";
    private static final String ROUTE_MESSAGE_TYPE = "route";


    private WSManager(Context context) {
        // Keeps the application context so the singleton does not hold on to an Activity passed
        // in.
        this.ctx = context.getApplicationContext();
        if (posicaoWS == null)
            posicaoWS = new PosicaoWS(this.ctx);

        if (statusWS == null)
            statusWS = new StatusWS(this.ctx);
    }

    /**
     * Synchronized so concurrent first calls create only one instance. Later calls ignore the
     * context passed.
     */
    public static synchronized WSManager getInstance(Context context) {
        if (instance == null)
            instance = new WSManager(context);

        return instance;
    }

    public void notifyNewPosition(GPSDataObj gpsData) {
        posicaoWS.enviar(gpsData);
    }

    public void closeWsConnection() {
        CoreCommWS.getInstance(ctx).wsCloseConnection();
        Util.dlog("WSManager ::: closing ws connection");
    }

    /**
     * Returns the started flag as read right after the start call.
     */
    public boolean startWsConnection(String authToken, String serverUrl) {
        CoreCommWS.getInstance(ctx).startWSConnection(authToken, serverUrl);
        return CoreCommWS.getInstance(ctx).getWsIsStarted();
    }

    /**
     * Método responsável por receber todas as mensagens provenientes do servidor.
     * @param messageJson
     *        String contendo o JSON enviado pelo servidor do web socket.
     * */
    public void receiveMessage(String messageJson) {
        WSIncomingMessage receivedMessage;

        try {
            // Malformed JSON is logged and the message dropped.
            receivedMessage = new Gson().fromJson(messageJson, WSIncomingMessage.class);
        }
        catch (JsonSyntaxException e) {
            CrashUtil.logException(e);
            return;
        }

        // Dispatch is on two levels: type "route" or "callback", then the name of the matching
        // enum entry. Names are compared null-safely, and unknown types or names are ignored
        // without logging.
        ClassMessageTypeEnum enumPosicao = ClassMessageTypeEnum.POSICAO;
        ClassMessageTypeEnum enumStatus = ClassMessageTypeEnum.STATUS;
        ClassMessageTypeEnum enumPing = ClassMessageTypeEnum.PING;
        ClassMessageTypeEnum enumAvailableRide = ClassMessageTypeEnum.AVAILABLE_RIDE;

        // Trata a routa das mensagem recebidas.
        if (ROUTE_MESSAGE_TYPE.equals(receivedMessage.getType())) {

            // Caso a mensagem seja do tipo posicao.
            if (Objects.equal(enumPosicao.getName(), receivedMessage.getName())) {
                // A null result, from empty content or a parse failure, falls to the error branch
                // below.
                TaxiPosicaoObj taxiPosicaoObj = (TaxiPosicaoObj) receivedMessage.getResponseAsObject(enumPosicao);

                // Caso a mensagem não tenha tido um erro.
                if (taxiPosicaoObj != null && taxiPosicaoObj.isSuccess()) {
                    if (taxiPosicaoObj.getResponse() != null) {
                        runTaxiPosicaoTypeRoutine(taxiPosicaoObj);
                    }
                    // Caso o objeto que tenha seja null, um acesso nulo irá ocorrer. Esta condição irá previne-lo.
                    else {
                        CrashUtil.logException(new Exception(getClass().getSimpleName() + ": posicaoJson == null."));
                    }
                }
                // Caso a mensagem tenha dado erro, registra a exceção.
                else {
                    CrashUtil.logException(new Exception(getClass().getSimpleName() + ": recebimento de posicao mal sucedido."));
                }
            }

            // Caso a mensagem seja do tipo status.
            else if (Objects.equal(enumStatus.getName(), receivedMessage.getName())) {
                AlterarStatusTaxiObj altStatObj = (AlterarStatusTaxiObj) receivedMessage.getResponseAsObject(enumStatus);

                if (altStatObj != null)
                    runStatusTypeRoutine(altStatObj);
                else
                    CrashUtil.logException(new Exception(getClass().getSimpleName() + ": altStatObj == null."));
            }
        }

        // Trata o callback das mensagem recebidas.
        else if (CALLBACK_MESSAGE_TYPE.equals(receivedMessage.getType())) {
            // Caso a mensagem seja do tipo ping.
            if (Objects.equal(enumPing.getName(), receivedMessage.getName())) {
                // Ping and available-ride callbacks are both answered with an ack carrying their
                // id.
                WsPingObj pingObj = (WsPingObj) receivedMessage.getResponseAsObject(enumPing);

                // Caso a mensagem não tenha sido null.
                if (pingObj != null)
                    runPingTypeRoutine(pingObj);
                // Caso seja null, registra a exceção.
                else
                    CrashUtil.logException(new Exception(getClass().getSimpleName() + ": pingObj == null."));
            }
            // Caso a mensagem seja do tipo available ride.
            else if (Objects.equal(enumAvailableRide.getName(), receivedMessage.getName())) {
                WsAvailableRideObj wsAvailableRideObj = (WsAvailableRideObj) receivedMessage.getResponseAsObject(enumAvailableRide);

                // Caso o objeto contendo os dados da corrida disponível não seja null.
                if (wsAvailableRideObj != null)
                    runAvailableRideTypeRoutine(wsAvailableRideObj);

                // Caso o objeto que tenha os dados da corrida disponível seja null, registra a exceção.
                else
                    CrashUtil.logException(new Exception(getClass().getSimpleName() + ": wsAvailableRideObj == null."));
            }
        }
    }


    /**
     * Método responsável por prover o tratamento das mensagens do tipo TAXI_POSICAO enviadas
     * pelo servidor do WS.
     *
     * @param posicaoJson
     *        Objeto com os dados relacionados à mensagem do tipo TAXI_POSICAO.
     * */
    private void runTaxiPosicaoTypeRoutine(TaxiPosicaoObj posicaoJson) {

        // Carrega a última posição de taxi.
        UltimaPosicaoSetupObj ultimaPosicao = UltimaPosicaoSetupObj.carregar(ctx);
        // Both setups are loaded again on every position message.
        TaxiSetupObj taxiSetup = TaxiSetupObj.carregar(ctx);

        // Recording the time here makes a server position reply count as the last position send
        // for posicaoWS.
        if (posicaoWS != null) {
            // Atualiza o tempo da última posição de taxi enviada.
            posicaoWS.setUltimoEnvioPosicao(System.currentTimeMillis());
        } else {
            CrashUtil.logException(new Exception(getClass().getSimpleName() + ": posicaoWS == null"));
        }

        // Atualiza o último envio com sucesso.
        ultimaPosicao.setUltima_tentativa_ok(Util.getCurrentDate());

        // Atualiza os campos da posição do táxi.
        ultimaPosicao.setPontoApoio(Util.getSafeString(posicaoJson.getResponse().getPa()));
        ultimaPosicao.setPosicaoFilaPA(Util.getSafeString(posicaoJson.getResponse().getPf()));
        ultimaPosicao.setTextoPunicao(Util.getSafeString(posicaoJson.getResponse().getAvt()));
        ultimaPosicao.setPreferenciaPA(posicaoJson.getResponse().getPreferencia());
        ultimaPosicao.setTravadoPA(posicaoJson.getResponse().getPreferencia());

        // A null area id clears the stored area. A different one replaces it and triggers the
        // vertex service, so that service runs only when the id changes.
        String idArea = posicaoJson.getResponse().getArea_id();

        if (idArea == null) {
            ultimaPosicao.setAreaAtual(null);
            ultimaPosicao.setAreaId(null);
        }

        // tc and tn become the polling intervals with and without a ride.
        Integer intervalCT = Util.getSafeInteger(posicaoJson.getResponse().getTc());
        Integer intervalSemCT = Util.getSafeInteger(posicaoJson.getResponse().getTn());

        ultimaPosicao.setIntervaloPollingPosicaoTaxiComCorrida(intervalCT);
        ultimaPosicao.setIntervaloPollingPosicaoTaxiSemCorrida(intervalSemCT);

        // Aquisita a instância da classe controladora das mensagens do polling.
        MessageController controller = MessageController.getInstance(ctx);

        // Em caso do id da área ser diferente do retornado pelo servidor, este será trocado.
        if (idArea != null && !idArea.equals(ultimaPosicao.getAreaId())) {
            // The comparison above reads the stored id before it is overwritten below. Swapping
            // the order would hide every change.
            SE_TaxiPosicao posicaoService = controller.getPollingService().getTaxiPosicaoService();

            ultimaPosicao.setAreaId(idArea);

            // With no posicaoService only the stored id changes.
            if (posicaoService != null)
                posicaoService.chamarTaxiVerticeService(posicaoJson);
        }

        // A null Aviso_credito leaves the taxi setup value as it was.
        if (posicaoJson.getResponse().getAviso_credito() != null)
            taxiSetup.setAviso_credito(posicaoJson.getResponse().getAviso_credito());

        // Entering or leaving a blocked area refreshes the banner of the open screen.
        if (posicaoJson.getResponse().isArea_bloqueio() != taxiSetup.getTaxistaNaAreaBloqueio()) {
            taxiSetup.setTaxistaNaAreaBloqueio(posicaoJson.getResponse().isArea_bloqueio());
            taxiSetup.salvar(ctx);
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("INTENT_TAXISTA_AREA_BLOQUEIO"));
        }

        // encaminha para controler para executar inclusões novas ou alterar existentes (dispara notificacao)
        controller.notificationFromPollingArrived(posicaoJson);

        // Salva a posição do táxi nos logs da mensagería do PA (pontos de apoio).
        ultimaPosicao.salvarMensageriaPALogs(ctx);
    }

    /**
     * Procedimento responsável por gerenciar as mensagens recebidas do servidor do web socket do tipo
     * STATUS.
     *
     * @param statusObj
     *        Objeto contendo os dados da mensagem do tipo STATUS.
     * */
    private void runStatusTypeRoutine(AlterarStatusTaxiObj statusObj) {

        // The status bar icon is updated first, even when the message reports no success.
        Util.showIconStatusBar(ctx, StatusTaxiEnum.getText(statusObj.getStatus(), ctx));

        // Efetua o logout do aplicativo caso o servidor o exija.
        if (statusObj.getForce_logout()) {
            // If sendBroadcastForceLogout returns false, the logout and the service stop happen
            // here instead.
            if (!Util.sendBroadcastForceLogout(ctx, statusObj.getMessage())) {
                TaxiSetupObj setup = TaxiSetupObj.carregar(ctx);
                setup.doLogout(ctx);
                MessageController.getInstance(ctx).pararServicos();
            }
        }

        // Failure is only logged after the logout check, so a forced logout is honoured even on an
        // unsuccessful message.
        if (!statusObj.isSuccess()) {
            CrashUtil.logException(new Exception(getClass().getSimpleName() + ": recebimento de alterar status mal sucedido."));
        }
    }

    /**
     * Procedimento responsável por gerenciar as mensagens recebidas do servidor do web socket do tipo
     * PING.
     *
     * @param pingObj
     *        Objeto contendo os dados da mensagem do tipo PING.
     * */
    private void runPingTypeRoutine(WsPingObj pingObj) {

        // Caso hajam dados para processar referentes ao PING.
        if (pingObj != null ) {
            sendAck(pingObj.getId());
        }

        // Caso o PING seja null.
        else
            CrashUtil.logException(new Exception(getClass().getSimpleName() + ": pingObj == null"));
    }

    /**
     * Método responsável por gerencias todas as mensagens recebidas do tipo AVAILABLE_RIDE enviadas
     * pelo servidor do WS.
     *
     * @param wsAvailableRideObj
     *        Objeto contendo os dados referentes à mensagem recebida.
     * */
    private void runAvailableRideTypeRoutine(WsAvailableRideObj wsAvailableRideObj) {

        if (wsAvailableRideObj != null) {
            sendAck(wsAvailableRideObj.getId());
        }

        // Caso o objeto da corrida disponível seja null.
        else
            CrashUtil.logException(new Exception(getClass().getSimpleName() + ": wsAvailableRideObj == null"));
    }

    /**
     * The ack echoes the message id with entity type "D" and the TaxistaID from TaxiSetupObj. The
     * send result is not checked.
     */
    private void sendAck(String msgId) {
        JsonObject ackPayload = new JsonObject();
        ackPayload.addProperty("wsc_route", "ack");
        ackPayload.addProperty("msgId", msgId);
        ackPayload.addProperty("entityType", "D");
        ackPayload.addProperty("entityId", TaxiSetupObj.carregar(ctx).getTaxistaID());
        CoreCommWS.getInstance(ctx).enviar(ackPayload);
    }

    public boolean getWsIsStarted() {
        return CoreCommWS.getInstance(ctx).getWsIsStarted();
    }

    /**
     * delayMs goes to PosicaoWS unchanged.
     */
    public void iniciarAlarmePosicao(int delayMs) {
        posicaoWS.iniciarAlarme(delayMs);
    }

    public int getIntervaloEnvioPosicao() {
        return posicaoWS.getIntervaloEnvioPosicao();
    }

    public PosicaoWS getPosicaoWS() {
        return posicaoWS;
    }

    public boolean enviarStatus(AlterarStatusTaxiObj altStatObj) {
        return statusWS.enviar(altStatObj);
    }
}
