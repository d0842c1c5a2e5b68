/*
 * Fetches the list of UFs from endereco/ufs: the object given to enviar is posted as JSON, and the
 * answer is read into UFObj for the callback.
 */
package br.com.pelrenia.taxi.drivermachine.servico;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.obj.json.UFObj;
import br.com.pelrenia.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.pelrenia.taxi.drivermachine.servico.core.ICallback;

import java.io.Serializable;

public class UFService extends CoreCommJ {

    public UFService(Context ctx, ICallback callback) {
        super(ctx, callback, "endereco/ufs", false);
    }

    @Override
    protected Serializable prepareToReceive(String resposta) {
        return gson.fromJson(resposta, UFObj.class);
    }
}
