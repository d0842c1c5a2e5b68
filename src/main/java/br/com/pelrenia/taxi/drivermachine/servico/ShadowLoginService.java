/*
 * Posts the object given to enviar as JSON to shadow/login; Gson reads the answer into
 * ShadowLoginObj, and a parse failure becomes the generic communication error.
 */
package br.com.pelrenia.taxi.drivermachine.servico;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.obj.json.ShadowLoginObj;
import br.com.pelrenia.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.pelrenia.taxi.drivermachine.servico.core.ICallback;

import java.io.Serializable;

public class ShadowLoginService extends CoreCommJ {

    public ShadowLoginService(Context ctx, ICallback callback) {
        super(ctx, callback, "shadow/login", false);
    }

    @Override
    protected Serializable prepareToReceive(String resposta) {
        return gson.fromJson(resposta, ShadowLoginObj.class);
    }
}
