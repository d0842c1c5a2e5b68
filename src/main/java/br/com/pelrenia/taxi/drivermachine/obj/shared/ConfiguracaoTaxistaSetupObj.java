package br.com.pelrenia.taxi.drivermachine.obj.shared;

import android.content.Context;

public class ConfiguracaoTaxistaSetupObj extends SharedObj {

    public static ConfiguracaoTaxistaSetupObj carregar(Context ctx) {
        return carregar(ctx, ConfiguracaoTaxistaSetupObj.class);
    }
}
