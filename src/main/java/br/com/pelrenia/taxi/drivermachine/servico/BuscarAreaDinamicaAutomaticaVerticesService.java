/*
 * Calls taxista/areaDinamicaAutomaticaVertices through CoreCommJ and turns the answer text into an
 * AreaDinamicaAutomaticaVerticesObj.
 */
package br.com.pelrenia.taxi.drivermachine.servico;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.obj.json.AreaDinamicaAutomaticaVerticesObj;
import br.com.pelrenia.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.pelrenia.taxi.drivermachine.servico.core.ICallback;

import java.io.Serializable;

public class BuscarAreaDinamicaAutomaticaVerticesService extends CoreCommJ {

    public BuscarAreaDinamicaAutomaticaVerticesService(Context ctx, ICallback callback) {
        super(ctx, callback, "taxista/areaDinamicaAutomaticaVertices", false);
    }

    /**
     * Parses with the inherited Gson instance; null or empty text gives null, and malformed JSON
     * makes Gson throw.
     */
    @Override
    protected Serializable prepareToReceive(String resposta) {
        return gson.fromJson(resposta, AreaDinamicaAutomaticaVerticesObj.class);
    }
}
