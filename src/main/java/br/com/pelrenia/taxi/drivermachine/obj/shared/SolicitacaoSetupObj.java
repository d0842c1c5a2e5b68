package br.com.pelrenia.taxi.drivermachine.obj.shared;

import android.content.Context;

public class SolicitacaoSetupObj extends SharedObj {

    public static SolicitacaoSetupObj carregar(Context ctx) {
        return carregar(ctx, SolicitacaoSetupObj.class);
    }
}
