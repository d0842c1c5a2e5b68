/*
 * Calls cadastro/buscar through CoreCommJ and parses the answer into BuscarCadastroTaxistaObj,
 * whose nested FotoAnexo type is what TaxiSetupObj keeps as fotoRosto.
 */
package br.com.pelrenia.taxi.drivermachine.servico;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.obj.json.BuscarCadastroTaxistaObj;
import br.com.pelrenia.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.pelrenia.taxi.drivermachine.servico.core.ICallback;

import java.io.Serializable;

public class BuscarCadastroTaxistaService extends CoreCommJ {

    public BuscarCadastroTaxistaService(Context ctx, ICallback callback) {
        super(ctx, callback, "cadastro/buscar", false);
    }

    /**
     * Null or empty text gives null, and malformed JSON makes Gson throw.
     */
    @Override
    protected Serializable prepareToReceive(String resposta) {
        return gson.fromJson(resposta, BuscarCadastroTaxistaObj.class);
    }
}
