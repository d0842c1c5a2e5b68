/*
 * Calls solicitacao/listaProgramadas through CoreCommJ and turns the answer text into a
 * CorridasProgramadasObj.
 */
package br.com.pelrenia.taxi.drivermachine.servico;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.obj.json.CorridasProgramadasObj;
import br.com.pelrenia.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.pelrenia.taxi.drivermachine.servico.core.ICallback;

import java.io.Serializable;

public class CorridasProgramadasService extends CoreCommJ {

    public CorridasProgramadasService(Context ctx, ICallback callback) {
        super(ctx, callback, "solicitacao/listaProgramadas", false);
    }

    /**
     * Parses with the inherited Gson instance; null or empty text gives null, and malformed JSON
     * throws.
     */
    @Override
    protected Serializable prepareToReceive(String resposta) {
        return gson.fromJson(resposta, CorridasProgramadasObj.class);
    }
}
