/*
 * Asks the API for the driver's sign-up data: CoreCommJ posts the object given to enviar to
 * cadastro/obterDados, and Gson reads the answer into ObterDadosCadastroObj for the callback.
 */
package br.com.pelrenia.taxi.drivermachine.servico;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.obj.json.ObterDadosCadastroObj;
import br.com.pelrenia.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.pelrenia.taxi.drivermachine.servico.core.ICallback;

import java.io.Serializable;

public class ObterDadosCadastroService extends CoreCommJ {

    public ObterDadosCadastroService(Context ctx, ICallback callback) {
        super(ctx, callback, "cadastro/obterDados", false);
    }

    @Override
    protected Serializable prepareToReceive(String resposta) {
        // Malformed JSON throws here, and CoreCommJ.entregar then reports its generic
        // communication error with a null object.
        return gson.fromJson(resposta, ObterDadosCadastroObj.class);
    }
}
