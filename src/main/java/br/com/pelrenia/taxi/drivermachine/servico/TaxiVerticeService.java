/*
 * Posts to taxi/vertices without a progress dialog or error message and reads the answer into
 * TaxiVerticeObj; only the callback learns of a failure, through its error string and a null
 * object.
 */
package br.com.pelrenia.taxi.drivermachine.servico;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.obj.json.TaxiVerticeObj;
import br.com.pelrenia.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.pelrenia.taxi.drivermachine.servico.core.ICallback;

import java.io.Serializable;

public class TaxiVerticeService extends CoreCommJ {

    public TaxiVerticeService(Context ctx, ICallback callback) {
        super(ctx, callback, "taxi/vertices", false);
        setShowProgress(false);
        setShowErrorMessage(false);
    }

    @Override
    protected Serializable prepareToReceive(String resposta) {
        return gson.fromJson(resposta, TaxiVerticeObj.class);
    }
}
