/*
 * Receives Firebase Cloud Messaging callbacks. Each push's data map is turned into a
 * PushPayloadObj and handed to MessageController, which delivers it to screens on the main thread.
 * A new token goes to ManagerUtil.salvarPushToken.
 */
package br.com.pelrenia.taxi.drivermachine.obj.GCM;

import br.com.pelrenia.taxi.drivermachine.util.ManagerUtil;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

/**
 * Where Firebase Cloud Messaging hands the app its pushes, whose data go to the screens through
 * MessageController, and each new push token, stored with the installed version code.
 */
public class MensagensPushService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage mensagem) {
        // The string map becomes a JSON tree and then the payload type; keys with no matching
        // field are dropped, and fields with no key stay at their defaults.
        Gson gson = new Gson();
        MessageController.getInstance(this).notificationFromPushArrived(
                gson.fromJson(gson.toJsonTree(mensagem.getData()), PushPayloadObj.class));
    }

    @Override
    public void onNewToken(String token) {
        // Called whenever Firebase issues a token, for example after a reinstall.
        ManagerUtil.salvarPushToken(this, token);
    }
}
