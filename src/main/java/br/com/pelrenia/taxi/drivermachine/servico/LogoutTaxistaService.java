/*
 * Calls taxista/logout through CoreCommJ with the progress and error-message flags off, and parses
 * the answer as a DefaultObj.
 */
package br.com.pelrenia.taxi.drivermachine.servico;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.obj.DefaultObj;
import br.com.pelrenia.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.pelrenia.taxi.drivermachine.servico.core.ICallback;

import java.io.Serializable;

public class LogoutTaxistaService extends CoreCommJ {

    public LogoutTaxistaService(Context ctx, ICallback callback) {
        super(ctx, callback, "taxista/logout", false);
        // Both flags are set in the constructor, so they hold for every run of this instance.
        setShowProgress(false);
        setShowErrorMessage(false);
    }

    /**
     * Null or empty text gives null, and malformed JSON throws.
     */
    @Override
    protected Serializable prepareToReceive(String resposta) {
        return gson.fromJson(resposta, DefaultObj.class);
    }
}
