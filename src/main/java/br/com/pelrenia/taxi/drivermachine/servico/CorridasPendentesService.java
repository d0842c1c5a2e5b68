/*
 * Calls solicitacao/listaPendentes through CoreCommJ and turns the answer text into a
 * CorridasPendentesObj.
 */
package br.com.pelrenia.taxi.drivermachine.servico;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.obj.json.CorridasPendentesObj;
import br.com.pelrenia.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.pelrenia.taxi.drivermachine.servico.core.ICallback;

import java.io.Serializable;

public class CorridasPendentesService extends CoreCommJ {

    public CorridasPendentesService(Context ctx, ICallback callback) {
        super(ctx, callback, "solicitacao/listaPendentes", false);
    }

    /**
     * Parses with the inherited Gson instance; null or empty text gives null, and malformed JSON
     * throws.
     */
    @Override
    protected Serializable prepareToReceive(String resposta) {
        return gson.fromJson(resposta, CorridasPendentesObj.class);
    }
}
