/*
 * Calls the taxista/autenticar endpoint through CoreCommJ and turns the answer text into an
 * AutenticarTaxistaObj.
 */
package br.com.pelrenia.taxi.drivermachine.servico;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.obj.json.AutenticarTaxistaObj;
import br.com.pelrenia.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.pelrenia.taxi.drivermachine.servico.core.ICallback;

import java.io.Serializable;

public class AutenticarTaxistaService extends CoreCommJ {

    public AutenticarTaxistaService(Context ctx, ICallback callback) {
        super(ctx, callback, "taxista/autenticar", false);
    }

    /**
     * Null or empty text gives null, and text that is not valid JSON makes Gson throw.
     */
    @Override
    protected Serializable prepareToReceive(String resposta) {
        return gson.fromJson(resposta, AutenticarTaxistaObj.class);
    }
}
