/*
 * Posts to taxista/progressoDesafio and reads the answer into ProgressoDesafioObj for the
 * callback.
 */
package br.com.pelrenia.taxi.drivermachine.servico;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.obj.json.ProgressoDesafioObj;
import br.com.pelrenia.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.pelrenia.taxi.drivermachine.servico.core.ICallback;

import java.io.Serializable;

/**
 * Polled in the background by the map, so it shows no progress and no error message.
 */
public class ProgressoDesafioService extends CoreCommJ {

    public ProgressoDesafioService(Context ctx, ICallback callback) {
        super(ctx, callback, "taxista/progressoDesafio", false);
        // With both flags off nothing appears on screen, but a failure still reaches the callback
        // as its error string with a null object.
        setShowProgress(false);
        setShowErrorMessage(false);
    }

    @Override
    protected Serializable prepareToReceive(String resposta) {
        return gson.fromJson(resposta, ProgressoDesafioObj.class);
    }
}
