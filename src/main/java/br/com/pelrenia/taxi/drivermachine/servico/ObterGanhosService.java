/*
 * Loads the logged-in driver's earnings from taxista/ganhos: the no-argument enviar fills the
 * request from stored setup, and the answer comes back as an ObterGanhosObj.
 */
package br.com.pelrenia.taxi.drivermachine.servico;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.obj.json.ObterGanhosObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.pelrenia.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.pelrenia.taxi.drivermachine.servico.core.ICallback;

import java.io.Serializable;

public class ObterGanhosService extends CoreCommJ {

    public ObterGanhosService(Context ctx, ICallback callback) {
        super(ctx, callback, "taxista/ganhos", false);
    }

    /**
     * Asks for the logged-in driver's balance.
     */
    @Override
    public boolean enviar() {
        ObterGanhosObj pedido = new ObterGanhosObj();
        // The driver id comes from the saved TaxiSetupObj and user_id from the FCM token; both are
        // read at send time, so they follow the current login.
        pedido.setTaxista_id(TaxiSetupObj.carregar(ctx).getTaxistaID());
        pedido.setUser_id(FcmConfigObj.carregar(ctx).getToken());
        // Goes through CoreCommJ.enviar(Object), so this still returns false when offline or when
        // a request is already running.
        return enviar(pedido);
    }

    @Override
    protected Serializable prepareToReceive(String resposta) {
        return gson.fromJson(resposta, ObterGanhosObj.class);
    }
}
