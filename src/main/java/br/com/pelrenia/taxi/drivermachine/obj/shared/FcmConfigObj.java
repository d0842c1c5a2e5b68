/*
 * Holds the push token and the app version code beside it as one SharedObj record. The setters
 * here only change the shared cached object; nothing is stored until salvar runs.
 */
package br.com.pelrenia.taxi.drivermachine.obj.shared;

import android.content.Context;

/**
 * The push token and the app version code it was stored with.
 */
public class FcmConfigObj extends SharedObj {

    private String token;
    private int version;

    /**
     * Returns the object SharedObj caches for this class, so every caller shares it and sees edits
     * before they are saved.
     */
    public static FcmConfigObj carregar(Context ctx) {
        return carregar(ctx, FcmConfigObj.class);
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
