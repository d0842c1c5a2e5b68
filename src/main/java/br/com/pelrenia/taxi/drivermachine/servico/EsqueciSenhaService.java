/*
 * Calls taxista/esqueciSenha through CoreCommJ and turns the answer text into an EsqueciSenhaObj.
 */
package br.com.pelrenia.taxi.drivermachine.servico;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.obj.json.EsqueciSenhaObj;
import br.com.pelrenia.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.pelrenia.taxi.drivermachine.servico.core.ICallback;

import java.io.Serializable;

public class EsqueciSenhaService extends CoreCommJ {

    public EsqueciSenhaService(Context ctx, ICallback callback) {
        super(ctx, callback, "taxista/esqueciSenha", false);
    }

    /**
     * Null or empty text gives null, and malformed JSON makes Gson throw.
     */
    @Override
    protected Serializable prepareToReceive(String resposta) {
        return gson.fromJson(resposta, EsqueciSenhaObj.class);
    }
}
