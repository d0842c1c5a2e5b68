package com.google.firebase.analytics;

import android.content.Context;

/**
 * Stand-in for Google's Firebase Analytics, which can't be reached here: the app only obtains its
 * one instance.
 */
public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    /**
     * Ignores ctx and lacks the real logEvent.
     */
    public static synchronized FirebaseAnalytics getInstance(Context ctx) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
