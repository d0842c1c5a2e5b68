/*
 * Posts to shadow/logout with no dialog or message, sending the token passed in instead of the
 * stored one; the answer is read as a DefaultObj.
 */
package br.com.pelrenia.taxi.drivermachine.servico;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.obj.DefaultObj;
import br.com.pelrenia.taxi.drivermachine.servico.core.BaseCallback;
import br.com.pelrenia.taxi.drivermachine.servico.core.CoreCommJ;

import java.io.Serializable;

/**
 * Ends the session token it is given.
 */
public class ShadowLogoutService extends CoreCommJ {

    private final String sessionToken;

    public ShadowLogoutService(Context ctx, String sessionToken, BaseCallback callback) {
        super(ctx, callback, "shadow/logout", false);
        this.sessionToken = sessionToken;
        setShowProgress(false);
        setShowErrorMessage(false);
    }

    /**
     * doPost adds the X-Session-Token header only when this is non-null, so a null token sends the
     * request without it.
     */
    @Override
    protected String getSessionToken() {
        return sessionToken;
    }

    @Override
    protected Serializable prepareToReceive(String resposta) {
        return gson.fromJson(resposta, DefaultObj.class);
    }
}
