package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Stand-in for Firebase Cloud Messaging, which can't be reached here: each token request answers a
 * new random token. Its first token reaches the app's messaging service at the app's first start
 * (com.google.firebase.provider.FirebaseInitProvider), and messages through FirebaseMessagingService.
 */
public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<String> getToken() {
        // A new token each call; the real one persists until refreshed.
        return Tasks.forResult(UUID.randomUUID().toString());
    }
}
