/*
 * Calls taxista/avaliacoesPendentes through CoreCommJ and turns the answer text into an
 * ObterPendentesObj.
 */
package br.com.pelrenia.taxi.drivermachine.servico;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.obj.json.ObterPendentesObj;
import br.com.pelrenia.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.pelrenia.taxi.drivermachine.servico.core.ICallback;

import java.io.Serializable;

public class ObterAvaliacoesPendentesService extends CoreCommJ {

    public ObterAvaliacoesPendentesService(Context ctx, ICallback callback) {
        super(ctx, callback, "taxista/avaliacoesPendentes", false);
    }

    /**
     * Parses with the inherited Gson instance; null or empty text gives null, and malformed JSON
     * throws.
     */
    @Override
    protected Serializable prepareToReceive(String resposta) {
        return gson.fromJson(resposta, ObterPendentesObj.class);
    }
}
