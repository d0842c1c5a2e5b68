package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a Firebase Cloud Messaging message: its data, the text extras of the Intent that
 * brought it.
 */
public class RemoteMessage {

    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle extras) {
        // Keeps all String extras; real getData drops reserved keys.
        for (String chave : extras.keySet()) {
            if (extras.get(chave) instanceof String) {
                data.put(chave, extras.getString(chave));
            }
        }
    }

    public Map<String, String> getData() {
        return data;
    }
}
