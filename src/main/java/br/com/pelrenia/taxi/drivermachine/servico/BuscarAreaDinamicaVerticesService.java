/*
 * Calls taxista/areaDinamicaVertices through CoreCommJ and turns the answer text into an
 * AreaDinamicaVerticesObj.
 */
package br.com.pelrenia.taxi.drivermachine.servico;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.obj.json.AreaDinamicaVerticesObj;
import br.com.pelrenia.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.pelrenia.taxi.drivermachine.servico.core.ICallback;

import java.io.Serializable;

public class BuscarAreaDinamicaVerticesService extends CoreCommJ {

    public BuscarAreaDinamicaVerticesService(Context ctx, ICallback callback) {
        super(ctx, callback, "taxista/areaDinamicaVertices", false);
    }

    /**
     * Parses with the inherited Gson instance; null or empty text gives null, and malformed JSON
     * throws.
     */
    @Override
    protected Serializable prepareToReceive(String resposta) {
        return gson.fromJson(resposta, AreaDinamicaVerticesObj.class);
    }
}
