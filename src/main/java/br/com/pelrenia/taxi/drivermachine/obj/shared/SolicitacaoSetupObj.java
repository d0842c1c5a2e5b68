package br.com.pelrenia.taxi.drivermachine.obj.shared;

import android.content.Context;

import java.io.Serializable;

/**
 * The driver's current ride: its id, status and the fare meter's km and seconds.
 */
public class SolicitacaoSetupObj extends SharedObj {

    private String solicitacaoID;
    private String km;
    private String sec;
    private boolean solicitacaoMacaneta;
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

    public void setKm(String km) {
        this.km = km;
    }

    public String getSec() {
        return sec;
    }

    public void setSec(String sec) {
        this.sec = sec;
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
}
