/*
 * Calls taxista/configuracao through CoreCommJ and turns the answer text into a ConfiguracaoObj.
 */
package br.com.pelrenia.taxi.drivermachine.servico;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.obj.json.ConfiguracaoObj;
import br.com.pelrenia.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.pelrenia.taxi.drivermachine.servico.core.ICallback;

import java.io.Serializable;

public class ConfiguracaoTaxistaService extends CoreCommJ {

    public ConfiguracaoTaxistaService(Context ctx, ICallback callback) {
        super(ctx, callback, "taxista/configuracao", false);
    }

    /**
     * Parses with the inherited Gson instance; null or empty text gives null, and malformed JSON
     * throws.
     */
    @Override
    protected Serializable prepareToReceive(String resposta) {
        return gson.fromJson(resposta, ConfiguracaoObj.class);
    }
}
