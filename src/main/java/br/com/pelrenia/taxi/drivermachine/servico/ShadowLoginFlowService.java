/*
 * Posts the object given to enviar as JSON to shadow/loginFlow and reads the answer into
 * ShadowLoginFlowObj, which reaches the callback on the main thread with a null error on success.
 */
package br.com.pelrenia.taxi.drivermachine.servico;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.obj.json.ShadowLoginFlowObj;
import br.com.pelrenia.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.pelrenia.taxi.drivermachine.servico.core.ICallback;

import java.io.Serializable;

public class ShadowLoginFlowService extends CoreCommJ {

    public ShadowLoginFlowService(Context ctx, ICallback callback) {
        super(ctx, callback, "shadow/loginFlow", false);
    }

    @Override
    protected Serializable prepareToReceive(String resposta) {
        return gson.fromJson(resposta, ShadowLoginFlowObj.class);
    }
}
