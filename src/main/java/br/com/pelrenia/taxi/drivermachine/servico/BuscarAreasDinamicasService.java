/*
 * Calls taxista/areasDinamicas through CoreCommJ and turns the answer text into an
 * AreasDinamicasObj.
 */
package br.com.pelrenia.taxi.drivermachine.servico;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.obj.json.AreasDinamicasObj;
import br.com.pelrenia.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.pelrenia.taxi.drivermachine.servico.core.ICallback;

import java.io.Serializable;

public class BuscarAreasDinamicasService extends CoreCommJ {

    public BuscarAreasDinamicasService(Context ctx, ICallback callback) {
        super(ctx, callback, "taxista/areasDinamicas", false);
    }

    /**
     * Parses with the inherited Gson instance; null or empty text gives null, and malformed JSON
     * throws.
     */
    @Override
    protected Serializable prepareToReceive(String resposta) {
        return gson.fromJson(resposta, AreasDinamicasObj.class);
    }
}
