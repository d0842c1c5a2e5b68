/*
 * Gives every subclass one cached object per class. The object is read from a single preferences
 * file on first use, or built from defaults when nothing is stored, and edits to it reach storage
 * only when salvar runs.
 */
package br.com.pelrenia.taxi.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the setup objects: each one is kept as JSON in the app's SharedPreferences under its
 * class name. carregar hands every caller of the app the same instance; salvar writes it back.
 */
public abstract class SharedObj implements Serializable {

    private static final String PREFS = "drivermachine_setup";
    private static final Gson GSON = new Gson();
    private static final Map<Class<?>, SharedObj> instancias = new HashMap<>();
    private static Context app;

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    protected static synchronized <T extends SharedObj> T carregar(Context ctx, Class<T> classe) {
        // A different application context empties the cache, so every object is read again from
        // that context's preferences.
        if (app != ctx.getApplicationContext()) {
            app = ctx.getApplicationContext();
            instancias.clear();
        }
        SharedObj obj = instancias.get(classe);
        if (obj == null) {
            String json = prefs(ctx).getString(classe.getName(), null);
            try {
                // With nothing stored, the object comes from the no-argument constructor, which
                // each subclass needs; a reflection failure becomes IllegalStateException.
                obj = json != null ? GSON.fromJson(json, classe) : classe.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            instancias.put(classe, obj);
        }
        return classe.cast(obj);
    }

    public void salvar(Context ctx) {
        // apply writes in the background, while later reads through the same SharedPreferences see
        // the new text at once.
        prefs(ctx).edit().putString(getClass().getName(), GSON.toJson(this)).apply();
    }

}
