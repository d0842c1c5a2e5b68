/*
 * Signs the driver up for a challenge: the object given to enviar is posted as JSON to
 * taxista/participarDesafio, and the answer is read into ParticiparDesafioObj for the callback.
 */
package br.com.pelrenia.taxi.drivermachine.servico;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.obj.json.ParticiparDesafioObj;
import br.com.pelrenia.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.pelrenia.taxi.drivermachine.servico.core.ICallback;

import java.io.Serializable;

public class ParticiparDesafioService extends CoreCommJ {

    public ParticiparDesafioService(Context ctx, ICallback callback) {
        super(ctx, callback, "taxista/participarDesafio", false);
    }

    @Override
    protected Serializable prepareToReceive(String resposta) {
        return gson.fromJson(resposta, ParticiparDesafioObj.class);
    }
}
