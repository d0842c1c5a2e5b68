/*
 * Records on taxista/acaoAppReview what the driver did with the review card: the object given to
 * enviar is sent as JSON, and the answer is read into RegistrarAcaoAppReviewObj.
 */
package br.com.pelrenia.taxi.drivermachine.servico;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.obj.json.RegistrarAcaoAppReviewObj;
import br.com.pelrenia.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.pelrenia.taxi.drivermachine.servico.core.ICallback;

import java.io.Serializable;

public class RegistrarAcaoAppReviewService extends CoreCommJ {

    /**
     * What the driver did with the app-review card; the name is sent.
     */
    public enum ACOES {
        AVALIAR,
        FECHAR
    }

    public RegistrarAcaoAppReviewService(Context ctx, ICallback callback) {
        // The path is relative to Util.getURL because urlCompleta is false.
        super(ctx, callback, "taxista/acaoAppReview", false);
    }

    @Override
    protected Serializable prepareToReceive(String resposta) {
        return gson.fromJson(resposta, RegistrarAcaoAppReviewObj.class);
    }
}
