/*
 * Fetches the driver's challenges: the object given to enviar goes as JSON to taxista/desafios,
 * and the answer is read by Gson into ObterDesafiosObj and handed to the callback on the main
 * thread.
 */
package br.com.pelrenia.taxi.drivermachine.servico;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.obj.json.ObterDesafiosObj;
import br.com.pelrenia.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.pelrenia.taxi.drivermachine.servico.core.ICallback;

import java.io.Serializable;

public class ObterDesafiosService extends CoreCommJ {

    public ObterDesafiosService(Context ctx, ICallback callback) {
        super(ctx, callback, "taxista/desafios", false);
    }

    @Override
    protected Serializable prepareToReceive(String resposta) {
        return gson.fromJson(resposta, ObterDesafiosObj.class);
    }
}
