package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase Cloud Messaging's service, which the app's messaging service extends. As on
 * a phone, Android starts it with an Intent: a new token's (action NEW_TOKEN, extra "token") or a
 * message's (action com.google.firebase.MESSAGING_EVENT, the message's data as extras), and its own
 * handling hands it to onNewToken or onMessageReceived.
 */
public class FirebaseMessagingService extends Service {

    private static final String NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    public void onMessageReceived(RemoteMessage mensagem) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Dispatches on the calling thread, whereas the real service processes intents on a
        // background thread.
        if (NEW_TOKEN.equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
        } else {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
