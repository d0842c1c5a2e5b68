package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google's Firebase Crashlytics, which can't be reached here: it keeps the logs,
 * exceptions, custom keys and user id it is told.
 */
public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();
    /**
     * Entries are only kept in memory and never sent, unlike the real reporter.
     */
    private final List<String> logs = new ArrayList<>();
    private final List<Throwable> excecoes = new ArrayList<>();
    private final Map<String, Object> chaves = new HashMap<>();
    private String userId;

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void log(String mensagem) {
        logs.add(mensagem);
    }

    public void recordException(Throwable t) {
        excecoes.add(t);
    }

    public void setCustomKey(String chave, Object valor) {
        chaves.put(chave, valor);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
