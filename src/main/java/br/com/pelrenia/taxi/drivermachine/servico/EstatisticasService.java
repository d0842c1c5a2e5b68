/*
 * Calls taxista/estatisticas through CoreCommJ and turns the answer text into an EstatisticasObj.
 */
package br.com.pelrenia.taxi.drivermachine.servico;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.obj.json.EstatisticasObj;
import br.com.pelrenia.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.pelrenia.taxi.drivermachine.servico.core.ICallback;

import java.io.Serializable;

public class EstatisticasService extends CoreCommJ {

    public EstatisticasService(Context ctx, ICallback callback) {
        super(ctx, callback, "taxista/estatisticas", false);
    }

    /**
     * Null or empty text gives null, and malformed JSON makes Gson throw.
     */
    @Override
    protected Serializable prepareToReceive(String resposta) {
        return gson.fromJson(resposta, EstatisticasObj.class);
    }
}
