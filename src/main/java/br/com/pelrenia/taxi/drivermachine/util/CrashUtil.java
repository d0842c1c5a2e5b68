/*
 * Forwards log messages, exceptions and custom keys to Firebase Crashlytics. It also mirrors each
 * one, except the user id, into two local logs kept by Util: one for the ride in progress and one
 * for the registration in progress. Each local entry has a type prefix, such as "Int: key =>
 * value". A static ignore flag, set by disable, turns every method into a no-op.
 */
package br.com.pelrenia.taxi.drivermachine.util;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.BuildConfig;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashUtil {

    /**
     * Passed to the registration log by each mirroring method; holds whatever setContext last
     * stored.
     */
    private static Context context;

    /**
     * Once true it stays true, since disable only sets it and no shown method clears it.
     */
    private static boolean ignore = false;

    public static void disable() {
        if (ignore) {
            return;
        }

        ignore = true;
    }

    /**
     * Reads nothing from its argument and goes through setString, so the key is also written to
     * both local logs.
     */
    public static void initCrashlytics(Context context) {
        if (ignore) {
            return;
        }

        // Custom key with the app package
        setString("app_bundle", BuildConfig.APPLICATION_ID);
    }

    public static void setContext(Context context) {
        CrashUtil.context = context;
    }

    public static void log(String message) {
        if (ignore) {
            return;
        }

        Util.addDataLogCorridaAndamento(message);
        Util.addDataLogCadastroAndamento(context, message);
        FirebaseCrashlytics.getInstance().log(message);
    }

    public static void logException(Throwable t) {
        if (ignore) {
            return;
        }

        // Only the exception's message reaches the local logs, while Crashlytics receives the
        // whole Throwable with its stack trace.
        Util.addDataLogCorridaAndamento("Excpt: " + t.getMessage());
        Util.addDataLogCadastroAndamento(context, "Excpt: " + t.getMessage());
        FirebaseCrashlytics.getInstance().recordException(t);
    }


    public static void setString(String key, String value) {
        if (ignore) {
            return;
        }

        // For example, setString("app_bundle", id) writes "Str: app_bundle => " followed by the id
        // to both local logs.
        Util.addDataLogCorridaAndamento("Str: " + key + " => " + value);
        Util.addDataLogCadastroAndamento(context, "Str: " + key + " => " + value);
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void setBool(String key, Boolean value) {
        if (ignore) {
            return;
        }

        Util.addDataLogCorridaAndamento("Bool: " + key + " => " + value);
        Util.addDataLogCadastroAndamento(context, "Bool: " + key + " => " + value);
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void setDouble(String key, Double value) {
        if (ignore) {
            return;
        }

        Util.addDataLogCorridaAndamento("Dbl: " + key + " => " + value);
        Util.addDataLogCadastroAndamento(context, "Dbl: " + key + " => " + value);
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void setLong(String key, long value) {
        if (ignore) {
            return;
        }

        Util.addDataLogCorridaAndamento("Lng: " + key + " => " + value);
        Util.addDataLogCadastroAndamento(context, "Lng: " + key + " => " + value);
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }


    public static void setInt(String key, int value) {
        if (ignore) {
            return;
        }

        Util.addDataLogCorridaAndamento("Int: " + key + " => " + value);
        Util.addDataLogCadastroAndamento(context, "Int: " + key + " => " + value);
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }


    public static void setFloat(String key, float value) {
        if (ignore) {
            return;
        }

        Util.addDataLogCorridaAndamento("Flt: " + key + " => " + value);
        Util.addDataLogCadastroAndamento(context, "Flt: " + key + " => " + value);
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    /**
     * Unlike the other setters, this writes nothing to the local logs.
     */
    public static void setUserId(String idTaxista){
        if (ignore) {
            return;
        }

        FirebaseCrashlytics.getInstance().setUserId(idTaxista);
    }
}
