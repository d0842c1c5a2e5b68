/*
 * Posts the sign-up object given to enviar as JSON to cadastro/tratar; the answer is read by Gson
 * into TratarCadastrarTaxistaObj and handed to the callback on the main thread.
 */
package br.com.pelrenia.taxi.drivermachine.servico;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.obj.json.TratarCadastrarTaxistaObj;
import br.com.pelrenia.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.pelrenia.taxi.drivermachine.servico.core.ICallback;

import java.io.Serializable;

public class TratarCadastrarTaxistaService extends CoreCommJ {

    public TratarCadastrarTaxistaService(Context ctx, ICallback callback) {
        super(ctx, callback, "cadastro/tratar", false);
    }

    @Override
    protected Serializable prepareToReceive(String resposta) {
        return gson.fromJson(resposta, TratarCadastrarTaxistaObj.class);
    }
}
