/*
 * Holds the driver's current ride as one SharedObj record: the ride id, its status wrapped in two
 * nested objects, the fare meter values as strings and the pickup wait. aceitar is the one method
 * here that saves by itself. The other setters change only the shared cached object until salvar
 * runs, and TaxiSetupObj.doLogout clears the id and the ride.
 */
package br.com.pelrenia.taxi.drivermachine.obj.shared;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.obj.enumerator.StatusSolicitacaoEnum;

import java.io.Serializable;

/**
 * The driver's current ride: its id, status and the fare meter's km and seconds.
 */
public class SolicitacaoSetupObj extends SharedObj {

    private String solicitacaoID;
    private String km;
    private String sec;
    private boolean solicitacaoMacaneta;
    /**
     * Null when no ride is held; the status is reached through
     * getSolicitacao().getStatusSolicitacao().getStatus(), and each level of that chain can be
     * null.
     */
    private Solicitacao solicitacao;

    public static class Solicitacao implements Serializable {
        private StatusSolicitacao statusSolicitacao;

        public StatusSolicitacao getStatusSolicitacao() {
            return statusSolicitacao;
        }

        public void setStatusSolicitacao(StatusSolicitacao statusSolicitacao) {
            this.statusSolicitacao = statusSolicitacao;
        }
    }

    public static class StatusSolicitacao implements Serializable {
        private String status;

        /**
         * Stores the raw string that aceitar takes from StatusSolicitacaoEnum, so checking a
         * status means comparing strings.
         */
        public StatusSolicitacao(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }
    }

    public static SolicitacaoSetupObj carregar(Context ctx) {
        return carregar(ctx, SolicitacaoSetupObj.class);
    }

    public String getSolicitacaoID() {
        return solicitacaoID;
    }

    public void setSolicitacaoID(String solicitacaoID) {
        this.solicitacaoID = solicitacaoID;
    }

    public String getKm() {
        return km;
    }

    public String getSec() {
        return sec;
    }

    public boolean isSolicitacaoMacaneta() {
        return solicitacaoMacaneta;
    }

    public Solicitacao getSolicitacao() {
        return solicitacao;
    }

    public void setSolicitacao(Solicitacao solicitacao) {
        this.solicitacao = solicitacao;
    }

    // Pickup wait: the call flag's wait and the countdown start (epoch millis, 0 = not started).
    private BandeiraChamada bandeira_chamada;
    private long tempoCountdownIniciado;

    public static class BandeiraChamada implements Serializable {
        // Seconds the driver waits at the pickup.
        private int tempoEsperaPartida;

        public int getTempoEsperaPartida() {
            return tempoEsperaPartida;
        }
    }

    public BandeiraChamada getBandeira_chamada() {
        return bandeira_chamada;
    }

    public boolean isCountdownIniciado(Context ctx) {
        // Zero, the value in a new record, reads as not started; any positive start time counts as
        // started.
        return tempoCountdownIniciado > 0;
    }

    public long getTempoCountdownIniciado(Context ctx) {
        return tempoCountdownIniciado;
    }

    /**
     * Makes the ride the driver's current one, accepted.
     */
    public void aceitar(Context ctx, String solicitacaoId) {
        // Replaces the earlier id and status outright rather than editing them, so no older status
        // survives. salvar then stores the whole record, with km, sec and the pickup wait as they
        // were.
        this.solicitacaoID = solicitacaoId;
        this.solicitacao = new Solicitacao();
        this.solicitacao.setStatusSolicitacao(new StatusSolicitacao(StatusSolicitacaoEnum.ACEITO.getData()));
        salvar(ctx);
    }

    // Whether the pending reviews are to be checked again (kept in memory only).
    private boolean showAppReview;

    public boolean getShowAppReview() {
        return showAppReview;
    }

    public void setShowAppReview(boolean showAppReview) {
        this.showAppReview = showAppReview;
    }
}
