/*
 * Sends the driver's status to the server over the shared websocket connection as a JSON payload
 * and counts failed sends. Device data are written into the given status object before the payload
 * is built from it. Repeated failures ask CoreCommWS to restore the connection.
 */
package br.com.pelrenia.taxi.drivermachine.servico.core;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.obj.json.AlterarStatusTaxiObj;
import br.com.pelrenia.taxi.drivermachine.servico.RegistrarErroService;
import br.com.pelrenia.taxi.drivermachine.util.CrashUtil;
import br.com.pelrenia.taxi.drivermachine.util.ManagerUtil;

import com.google.gson.JsonObject;

public class StatusWS {
    private static final String USER_ID = "user_id";
    private static final String TAXI_ID = "taxista_id";
    private static final String STATUS = "status";
    private static final String VERSAO = "versao";
    private static final String VERSAO_SO = "versao_so";
    private static final String IMEI = "imei";
    private static final String MODELO = "modelo";
    private static final String WSC_ROUTE = "wsc_route";
    private static final String ROTA_STATUS = "status";
    private static final String WEBSOCKET = "websocket";
    /**
     * Counts failures since the last restore; a successful send does not reset it.
     */
    private int failedSends = 0;
    private final int MAXIMUM_FAILED_SENDS = 3;
    private Context ctx;

    public StatusWS(Context context) {
        this.ctx = context;
    }

    /**
     * wsc_route selects the server route; the other fields are read from the object after enviar
     * has filled in imei, model and OS version.
     */
    private JsonObject makePayload(AlterarStatusTaxiObj altStatObj, String route) {
        JsonObject payload = new JsonObject();
        payload.addProperty(WSC_ROUTE, route);
        payload.addProperty(USER_ID, altStatObj.getUser_id());
        payload.addProperty(TAXI_ID, altStatObj.getTaxista_id());
        payload.addProperty(STATUS, altStatObj.getStatus());
        payload.addProperty(WEBSOCKET, true);
        // Removes a dot, letters, dot segment from the version, so "5.2.beta.1" is sent as
        // "5.2.1".
        payload.addProperty(VERSAO, ManagerUtil.getAppVersion(ctx).replaceAll("\\.([a-zA-Z])+\\.", "."));
        payload.addProperty(VERSAO_SO, altStatObj.getVersao_so());
        payload.addProperty(IMEI, altStatObj.getImei());
        payload.addProperty(MODELO, altStatObj.getModelo());
        return payload;
    }

    public boolean enviar(AlterarStatusTaxiObj altStatObj) {
        // These setters change the caller's object, so the caller sees the device fields
        // afterwards.
        altStatObj.setImei(ManagerUtil.getIMEI(ctx));
        altStatObj.setModelo(ManagerUtil.getDeviceName());
        altStatObj.setVersao_so(ManagerUtil.getSOVersion());

        if (!CoreCommWS.getInstance(ctx).enviar(makePayload(altStatObj, ROTA_STATUS))) {
            CrashUtil.logException(new Exception("StatusWS: Error on status send."));
            RegistrarErroService.registrar(ctx, "StatusWS", "Erro ao tentar enviar o status via ws");

            // failedSends goes to 1, 2 and 3 on failures; the fourth failure finds it at 3,
            // restores the connection and sets the count back to 0.
            if (failedSends < MAXIMUM_FAILED_SENDS) {
                failedSends++;
            } else {
                CoreCommWS.getInstance(ctx).restoreConnection();
                failedSends = 0;
            }
            return false;
        }

        // The payload is built a second time just for this log line.
        CrashUtil.log("Status sent via wbsocket: "+makePayload(altStatObj, ROTA_STATUS));
        return true;
    }
}
