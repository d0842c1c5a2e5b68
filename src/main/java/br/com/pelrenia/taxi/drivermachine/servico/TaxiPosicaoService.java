/*
 * Sends the car's position to taxi/posicao in the background, with no progress dialog and no error
 * message, and reads the answer into TaxiPosicaoObj; failures still reach the callback as an error
 * string.
 */
package br.com.pelrenia.taxi.drivermachine.servico;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.obj.json.TaxiPosicaoObj;
import br.com.pelrenia.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.pelrenia.taxi.drivermachine.servico.core.ICallback;

import java.io.Serializable;

public class TaxiPosicaoService extends CoreCommJ {

    public TaxiPosicaoService(Context ctx, ICallback callback) {
        super(ctx, callback, "taxi/posicao", false);
        setShowProgress(false);
        setShowErrorMessage(false);
    }

    @Override
    protected Serializable prepareToReceive(String resposta) {
        return gson.fromJson(resposta, TaxiPosicaoObj.class);
    }
}
