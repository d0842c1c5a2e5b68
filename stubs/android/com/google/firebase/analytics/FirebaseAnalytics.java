package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google's Firebase Analytics, which can't be reached here: it keeps the events and
 * screens it is told, for a caller or a test to read.
 */
public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;
    private final List<String> eventos = new ArrayList<>();

    public static synchronized FirebaseAnalytics getInstance(Context ctx) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String nome, Bundle parametros) {
        eventos.add(nome);
    }

    public List<String> getEventos() {
        return eventos;
    }
}
