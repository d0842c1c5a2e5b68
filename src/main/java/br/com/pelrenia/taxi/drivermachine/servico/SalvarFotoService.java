/*
 * Uploads a SalvarFotoObj to cadastro/salvarFoto, stamping it with the stored driver id first, and
 * reads the answer back into a SalvarFotoObj.
 */
package br.com.pelrenia.taxi.drivermachine.servico;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.obj.json.SalvarFotoObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.pelrenia.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.pelrenia.taxi.drivermachine.servico.core.ICallback;

import java.io.Serializable;

/**
 * Uploads one sign-up photo of the driver stored on this phone.
 */
public class SalvarFotoService extends CoreCommJ {

    public SalvarFotoService(Context ctx, ICallback callback) {
        super(ctx, callback, "cadastro/salvarFoto", false);
    }

    /**
     * Anything but a SalvarFotoObj throws ClassCastException here. The caller's object is changed
     * in place, and the id is set even when super.enviar then refuses to send.
     */
    @Override
    public boolean enviar(Object obj) {
        ((SalvarFotoObj) obj).setTaxista_id(TaxiSetupObj.carregar(ctx).getTaxistaID());
        return super.enviar(obj);
    }

    @Override
    protected Serializable prepareToReceive(String resposta) {
        return gson.fromJson(resposta, SalvarFotoObj.class);
    }
}
