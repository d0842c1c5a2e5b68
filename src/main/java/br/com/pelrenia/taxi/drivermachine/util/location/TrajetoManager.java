/*
 * A singleton fed by LocationGooglePlayRetriever.onLocationChanged through novaPosicao. Each valid
 * fix passes through a one-dimensional Kalman filter whose variance is shared by latitude and
 * longitude. If SolicitacaoSetupObj holds a request id, the filtered fix is then added to that
 * request's Trajeto. A change of id finishes the old Trajeto and starts a new one, so the distance
 * is counted per request. All public methods synchronize on the instance.
 */
package br.com.pelrenia.taxi.drivermachine.util.location;

import android.content.Context;
import android.location.Location;

import br.com.pelrenia.taxi.drivermachine.gps.GPSDataObj;
import br.com.pelrenia.taxi.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.pelrenia.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.pelrenia.taxi.drivermachine.util.Util;

/**
 * The path of the current ride: each new position, smoothed by a Kalman filter, adds to the
 * distance travelled while a ride is current.
 */
public class TrajetoManager {

    /**
     * How far the position may drift per second, in metres, when no new fix arrives.
     */
    private static final float VELOCIDADE_RUIDO_MS = 3f;

    /**
     * Sums the straight-line distance between consecutive filtered positions; the first position
     * only sets the starting point.
     */
    public static class Trajeto {
        private final String solicitacaoId;
        private double distanciaPercorrida;
        private boolean finalizado;
        private GPSDataObj ultimaPosicao;

        Trajeto(String solicitacaoId) {
            this.solicitacaoId = solicitacaoId;
        }

        void adicionar(GPSDataObj posicao) {
            if (ultimaPosicao != null) {
                float[] distancia = new float[1];
                // distanceBetween writes the distance in metres into distancia[0].
                Location.distanceBetween(ultimaPosicao.getLatitude(), ultimaPosicao.getLongitude(),
                        posicao.getLatitude(), posicao.getLongitude(), distancia);
                distanciaPercorrida += distancia[0];
            }
            ultimaPosicao = posicao;
        }

        /**
         * In metres.
         */
        public double getDistanciaPercorrida() {
            return distanciaPercorrida;
        }

        public boolean isFinalizado() {
            return finalizado;
        }
    }

    private static TrajetoManager instance;
    private final Context ctx;
    private Trajeto trajeto;
    private GPSDataObj posicaoFiltrada;
    /**
     * A negative variance marks the filter as not yet started; the first valid fix sets it.
     */
    private double variancia = -1;

    private TrajetoManager(Context ctx) {
        this.ctx = ctx.getApplicationContext();
    }

    public static synchronized TrajetoManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new TrajetoManager(ctx);
        }
        return instance;
    }

    /**
     * Filters the position, then adds it to the current ride's path. The path ends when the ride
     * does.
     */
    public synchronized void novaPosicao(GPSDataObj posicao) {
        if (Util.invalidPosition(posicao)) {
            return;
        }
        filtrar(posicao);
        String solicitacaoId = SolicitacaoSetupObj.carregar(ctx).getSolicitacaoID();
        // Setting finalizado on the old object lets any holder of a reference see it has ended. A
        // null id never equals the old one, so losing the request also finishes the path.
        if (trajeto != null && !trajeto.solicitacaoId.equals(solicitacaoId)) {
            trajeto.finalizado = true;
            trajeto = null;
        }
        // With no id the fix is still filtered, which keeps the filter warm, but it is not added
        // to any path.
        if (solicitacaoId != null && !solicitacaoId.isEmpty()) {
            if (trajeto == null) {
                trajeto = new Trajeto(solicitacaoId);
            }
            // In a new Trajeto the first call only records the start, so the distance begins at
            // zero from this fix.
            trajeto.adicionar(posicaoFiltrada);
        }
    }

    private void filtrar(GPSDataObj posicao) {
        // The 1 m floor keeps the variance and the gain's denominator from being zero when a fix
        // reports zero accuracy.
        float acuracia = Math.max(posicao.getAcuracia(), 1f);
        if (variancia < 0 || posicaoFiltrada == null) {
            // The first fix is taken as it is; for example, accuracy 10 gives variance 100.
            variancia = acuracia * acuracia;
            posicaoFiltrada = copiar(posicao, posicao.getLongitude(), posicao.getLatitude());
            return;
        }
        // A negative time gap from an out-of-order fix is clamped to 0, so it adds no process
        // noise.
        double segundos = Math.max(posicao.getQuando() - posicaoFiltrada.getQuando(), 0) / 1000.0;
        variancia += segundos * VELOCIDADE_RUIDO_MS * VELOCIDADE_RUIDO_MS;
        // Example: variance 100, then a fix 2 s later with accuracy 10 gives variance 100 + 2·9 =
        // 118, gain 118/218 ≈ 0.54, a position moved 54% toward the new fix, and variance 0.46·118
        // ≈ 54.
        double ganho = variancia / (variancia + acuracia * acuracia);
        double lat = posicaoFiltrada.getLatitude() + ganho * (posicao.getLatitude() - posicaoFiltrada.getLatitude());
        double lng = posicaoFiltrada.getLongitude() + ganho * (posicao.getLongitude() - posicaoFiltrada.getLongitude());
        variancia = (1 - ganho) * variancia;
        posicaoFiltrada = copiar(posicao, lng, lat);
    }

    private static GPSDataObj copiar(GPSDataObj posicao, double lng, double lat) {
        // The GPSDataObj constructor takes longitude before latitude, the same order as copiar's
        // own parameters.
        GPSDataObj copia = new GPSDataObj(lng, lat, posicao.getQuando());
        copia.setAcuracia(posicao.getAcuracia());
        copia.setVelocidade(posicao.getVelocidade());
        return copia;
    }

    /**
     * The filtered current position during a ride, null otherwise.
     */
    public synchronized GPSDataObj getCurrentKalmanLocation() {
        // The filter runs with or without a ride, but its position is only exposed while a path
        // exists.
        return trajeto != null ? posicaoFiltrada : null;
    }

    /**
     * The current ride's path; a finished empty one when there is no ride.
     */
    public synchronized Trajeto getTrajetoEmAndamento() {
        if (trajeto == null) {
            // A new object on each call that is never stored, with zero distance and already
            // finished.
            Trajeto vazio = new Trajeto("");
            vazio.finalizado = true;
            return vazio;
        }
        return trajeto;
    }

    /**
     * The path since the current ride was accepted, while its status is accepted.
     */
    public synchronized Trajeto getTrajetoAceito() {
        SolicitacaoSetupObj solObj = SolicitacaoSetupObj.carregar(ctx);
        boolean aceito = solObj.getSolicitacao() != null && solObj.getSolicitacao().getStatusSolicitacao() != null
                && StatusSolicitacaoEnum.ACEITO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus());
        // While the status is accepted this is the same object getTrajetoEmAndamento returns; it
        // is also null when no fix has arrived since the request id was stored.
        return aceito ? trajeto : null;
    }
}
