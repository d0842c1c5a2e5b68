package br.com.pelrenia.taxi.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Base of the setup objects: each one is kept as JSON in the app's SharedPreferences under its
 * class name. carregar reads a fresh copy; salvar writes it back.
 */
public abstract class SharedObj implements Serializable {

    private static final String PREFS = "drivermachine_setup";
    private static final Gson GSON = new Gson();

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    protected static <T extends SharedObj> T carregar(Context ctx, Class<T> classe) {
        String json = prefs(ctx).getString(classe.getName(), null);
        try {
            if (json != null) {
                return GSON.fromJson(json, classe);
            }
            return classe.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void salvar(Context ctx) {
        prefs(ctx).edit().putString(getClass().getName(), GSON.toJson(this)).apply();
    }

    protected static void apagar(Context ctx, Class<? extends SharedObj> classe) {
        prefs(ctx).edit().remove(classe.getName()).apply();
    }
}
