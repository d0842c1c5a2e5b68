/*
 * Posts the driver's ride-request preferences given to enviar as JSON to taxista/preferencias; the
 * answer is read by Gson into PreferenciasSolicitacaoObj and passed to the callback on the main
 * thread.
 */
package br.com.pelrenia.taxi.drivermachine.servico;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.obj.json.PreferenciasSolicitacaoObj;
import br.com.pelrenia.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.pelrenia.taxi.drivermachine.servico.core.ICallback;

import java.io.Serializable;

public class PreferenciasSolicitacaoService extends CoreCommJ {

    public PreferenciasSolicitacaoService(Context ctx, ICallback callback) {
        super(ctx, callback, "taxista/preferencias", false);
    }

    @Override
    protected Serializable prepareToReceive(String resposta) {
        return gson.fromJson(resposta, PreferenciasSolicitacaoObj.class);
    }
}
