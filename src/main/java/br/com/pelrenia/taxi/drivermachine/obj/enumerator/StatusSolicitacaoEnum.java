/*
 * Ride status letters, plus a check that reads the saved ride setup to tell whether a ride is in
 * progress.
 */
package br.com.pelrenia.taxi.drivermachine.obj.enumerator;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;

/**
 * The statuses of a ride, as the server writes them.
 */
public enum StatusSolicitacaoEnum {
    ACEITO("A");

    private final String data;

    StatusSolicitacaoEnum(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    /**
     * Whether the driver has a current ride.
     */
    public static boolean isSolicitacaoAtiva(Context ctx) {
        // Only the saved ride id is checked, never a status: a null or empty id means no ride, and
        // any other value means one is in progress.
        String solicitacaoId = SolicitacaoSetupObj.carregar(ctx).getSolicitacaoID();
        return solicitacaoId != null && !solicitacaoId.isEmpty();
    }
}
