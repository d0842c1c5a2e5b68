package com.google.firebase.messaging;

import java.util.UUID;

/**
 * Stand-in for Firebase Cloud Messaging, which can't be reached here: each token request hands the
 * listener a new random token.
 */
public class FirebaseMessaging {

    public interface OnTokenListener {
        void onToken(String token);
    }

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void getToken(OnTokenListener listener) {
        listener.onToken(UUID.randomUUID().toString());
    }
}
