package br.com.pelrenia.taxi.drivermachine.obj.shared;

import android.content.Context;

public class UltimaPosicaoSetupObj extends SharedObj {

    public static UltimaPosicaoSetupObj carregar(Context ctx) {
        return carregar(ctx, UltimaPosicaoSetupObj.class);
    }
}
