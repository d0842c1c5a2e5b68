/*
 * Sends the phone's current position to the server by REST, and stores what a successful answer
 * returns. execute reads the latest GPS fix and returns at once if there is none or it is invalid.
 * Otherwise it fills a TaxiPosicaoObj with the push token, the driver id, the fix data, the
 * contingency flag and the current ride's id, km and sec, then posts it through
 * TaxiPosicaoService. A successful answer saves the time of the attempt and two polling intervals
 * in UltimaPosicaoSetupObj, then goes to MessageController. chamarTaxiVerticeService is called on
 * its own with an answer that names an area, and saves that area's vertices.
 */
package br.com.pelrenia.taxi.drivermachine.obj.GCM.Polling;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.gps.GPSDataObj;
import br.com.pelrenia.taxi.drivermachine.obj.GCM.MessageController;
import br.com.pelrenia.taxi.drivermachine.obj.json.TaxiPosicaoObj;
import br.com.pelrenia.taxi.drivermachine.obj.json.TaxiVerticeObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.pelrenia.taxi.drivermachine.servico.TaxiPosicaoService;
import br.com.pelrenia.taxi.drivermachine.servico.TaxiVerticeService;
import br.com.pelrenia.taxi.drivermachine.util.Util;
import br.com.pelrenia.taxi.drivermachine.util.location.LocationGooglePlayRetriever;

/**
 * The position sent by REST (taxi/posicao): when the websocket is off, or as its fallback
 * (contingencia) when a websocket send fails.
 */
public class SE_TaxiPosicao {

    private final Context ctx;
    /**
     * Kept between calls on the same instance, so every send is marked with the value last set
     * until setContingencia changes it.
     */
    private boolean contingencia;

    public SE_TaxiPosicao(Context ctx) {
        // The application context is kept, so this object is not tied to the lifetime of the
        // component that built it.
        this.ctx = ctx.getApplicationContext();
    }

    public void setContingencia(boolean contingencia) {
        this.contingencia = contingencia;
    }

    /**
     * Sends the current position; the answer updates the last position and goes to
     * MessageController.
     */
    public void execute() {
        GPSDataObj gps = LocationGooglePlayRetriever.getInstance(ctx).getCurrentGPSData();
        // With no fix or an invalid one, nothing is sent and the stored last position is left as
        // it was.
        if (gps == null || Util.invalidPosition(gps.getLongitude(), gps.getLatitude())) {
            return;
        }
        TaxiPosicaoObj objeto = new TaxiPosicaoObj();
        objeto.setUser_id(FcmConfigObj.carregar(ctx).getToken());
        objeto.setTaxista_id(TaxiSetupObj.carregar(ctx).getTaxistaID());
        objeto.setLatitude(gps.getLatitude());
        objeto.setLongitude(gps.getLongitude());
        objeto.setAcuracia(gps.getAcuracia());
        objeto.setVelocidade(gps.getVelocidade());
        objeto.setTempoDecorrido(gps.getQuando());
        objeto.setFluxo(gps.getFluxo());
        objeto.setContingencia(contingencia);
        // The ride data is read when the send happens, so a ride that starts or ends between sends
        // is picked up by the next one.
        SolicitacaoSetupObj solObj = SolicitacaoSetupObj.carregar(ctx);
        objeto.setSolicitacaoId(solObj.getSolicitacaoID());
        objeto.setKm(solObj.getKm());
        objeto.setSec(solObj.getSec());

        TaxiPosicaoService service = new TaxiPosicaoService(ctx, (erro, resposta) -> {
            TaxiPosicaoObj posicao = (TaxiPosicaoObj) resposta;
            // A missing, failed or empty answer is dropped: nothing is saved, the polling
            // intervals keep their old values and MessageController is not told.
            if (posicao == null || !posicao.isSuccess() || posicao.getResponse() == null) {
                return;
            }
            UltimaPosicaoSetupObj ultimaPosicao = UltimaPosicaoSetupObj.carregar(ctx);
            ultimaPosicao.setUltima_tentativa_ok(Util.getCurrentDate());
            // tc is saved as the polling interval while on a ride and tn as the interval without
            // one.
            ultimaPosicao.setIntervaloPollingPosicaoTaxiComCorrida(posicao.getResponse().getTc());
            ultimaPosicao.setIntervaloPollingPosicaoTaxiSemCorrida(posicao.getResponse().getTn());
            ultimaPosicao.salvar(ctx);
            // MessageController is told only after the new values have been saved.
            MessageController.getInstance(ctx).notificationFromPollingArrived(posicao);
        });
        service.enviar(objeto);
    }

    /**
     * Fetches the vertices of the area the answer names and keeps them as the current area.
     */
    public void chamarTaxiVerticeService(TaxiPosicaoObj posicao) {
        TaxiVerticeObj pedido = new TaxiVerticeObj();
        // The caller must pass an answer whose response is set, since its area_id is read here.
        pedido.setArea_id(posicao.getResponse().getArea_id());
        new TaxiVerticeService(ctx, (erro, resposta) -> {
            TaxiVerticeObj area = (TaxiVerticeObj) resposta;
            // A failed answer leaves the stored current area unchanged.
            if (area != null && area.isSuccess()) {
                UltimaPosicaoSetupObj ultimaPosicao = UltimaPosicaoSetupObj.carregar(ctx);
                ultimaPosicao.setAreaAtual(area.getResponse().getVertices());
                ultimaPosicao.salvar(ctx);
            }
        }).enviar(pedido);
    }
}
