package br.com.pelrenia.taxi.drivermachine.obj.shared;

import android.content.Context;

import java.io.Serializable;

public class SolicitacaoSetupObj extends SharedObj {

    public static SolicitacaoSetupObj carregar(Context ctx) {
        return carregar(ctx, SolicitacaoSetupObj.class);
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

        public void setTempoEsperaPartida(int tempoEsperaPartida) {
            this.tempoEsperaPartida = tempoEsperaPartida;
        }
    }

    public BandeiraChamada getBandeira_chamada() {
        return bandeira_chamada;
    }

    public void setBandeira_chamada(BandeiraChamada bandeira_chamada) {
        this.bandeira_chamada = bandeira_chamada;
    }

    public boolean isCountdownIniciado(Context ctx) {
        return tempoCountdownIniciado > 0;
    }

    public long getTempoCountdownIniciado(Context ctx) {
        return tempoCountdownIniciado;
    }

    public void setTempoCountdownIniciado(long tempoCountdownIniciado) {
        this.tempoCountdownIniciado = tempoCountdownIniciado;
    }
}
