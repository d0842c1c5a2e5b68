/*
 * Calls solicitacao20/listaDisponiveis through CoreCommJ and turns the answer text into a
 * CorridasDisponiveisObj.
 */
package br.com.pelrenia.taxi.drivermachine.servico;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.obj.json.CorridasDisponiveisObj;
import br.com.pelrenia.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.pelrenia.taxi.drivermachine.servico.core.ICallback;

import java.io.Serializable;

public class CorridasDisponiveisService extends CoreCommJ {

    public CorridasDisponiveisService(Context ctx, ICallback callback) {
        super(ctx, callback, "solicitacao20/listaDisponiveis", false);
        // Set in the constructor, so the flag holds for every run of this instance.
        setShowProgress(false);
    }

    /**
     * Null or empty text gives null, and malformed JSON makes Gson throw.
     */
    @Override
    protected Serializable prepareToReceive(String resposta) {
        return gson.fromJson(resposta, CorridasDisponiveisObj.class);
    }
}
