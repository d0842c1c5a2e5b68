/*
 * Fetches the driver's earnings summary: the object given to enviar goes as JSON to
 * taxista/resumoGanhos, and the answer is read into ResumoGanhosObj for the callback.
 */
package br.com.pelrenia.taxi.drivermachine.servico;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.obj.json.ResumoGanhosObj;
import br.com.pelrenia.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.pelrenia.taxi.drivermachine.servico.core.ICallback;

import java.io.Serializable;

public class ResumoGanhosService extends CoreCommJ {

    public ResumoGanhosService(Context ctx, ICallback callback) {
        super(ctx, callback, "taxista/resumoGanhos", false);
    }

    @Override
    protected Serializable prepareToReceive(String resposta) {
        return gson.fromJson(resposta, ResumoGanhosObj.class);
    }
}
