/*
 * Requests a stored picture with user_id and id as request parameters taken from the ObterFotoObj
 * set as objetoEnvio, and wraps the raw bytes of the answer in a fresh ObterFotoObj for the
 * callback.
 */
package br.com.pelrenia.taxi.drivermachine.servico;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.obj.json.ObterFotoObj;
import br.com.pelrenia.taxi.drivermachine.servico.core.ICallback;
import br.com.pelrenia.taxi.drivermachine.servico.core.ImageCoreCommJ;
import br.com.pelrenia.taxi.drivermachine.util.Util;

import com.loopj.android.http.RequestParams;

import java.io.Serializable;

/**
 * Downloads a picture kept on the server, by its id.
 */
public class ObterFotoService extends ImageCoreCommJ {

    public ObterFotoService(Context ctx, ICallback callback) {
        // The whole address is built here from Util.getURL plus the path, instead of the relative
        // path that the JSON services pass.
        super(ctx, callback, Util.getURL(ctx) + "taxista/foto");
    }

    @Override
    protected Object prepareToSend() {
        // objetoEnvio must be an ObterFotoObj, or this cast throws ClassCastException.
        ObterFotoObj obj = (ObterFotoObj) objetoEnvio;
        RequestParams params = new RequestParams();
        params.put("user_id", obj.getUser_id());
        params.put("id", obj.getId());
        return params;
    }

    @Override
    protected Serializable prepareToReceive(Object resposta) {
        ObterFotoObj obj = new ObterFotoObj();
        obj.setImageBytes((byte[]) resposta);
        return obj;
    }
}
