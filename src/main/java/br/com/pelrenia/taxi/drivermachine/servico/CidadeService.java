/*
 * Calls endereco/cidades through CoreCommJ and turns the answer text into a CidadeObj.
 */
package br.com.pelrenia.taxi.drivermachine.servico;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.obj.json.CidadeObj;
import br.com.pelrenia.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.pelrenia.taxi.drivermachine.servico.core.ICallback;

import java.io.Serializable;

public class CidadeService extends CoreCommJ {

    public CidadeService(Context ctx, ICallback callback) {
        super(ctx, callback, "endereco/cidades", false);
    }

    /**
     * Parses with the inherited Gson instance; null or empty text gives null, and malformed JSON
     * throws.
     */
    @Override
    protected Serializable prepareToReceive(String resposta) {
        return gson.fromJson(resposta, CidadeObj.class);
    }
}
