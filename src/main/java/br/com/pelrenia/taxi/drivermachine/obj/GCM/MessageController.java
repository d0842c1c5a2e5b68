package br.com.pelrenia.taxi.drivermachine.obj.GCM;

import android.content.Context;

/**
 * Process-wide hub of the services that run while a driver is logged in.
 */
public class MessageController {

    private static MessageController instance;
    private final Context ctx;

    private MessageController(Context ctx) {
        this.ctx = ctx.getApplicationContext();
    }

    public static synchronized MessageController getInstance(Context ctx) {
        if (instance == null) {
            instance = new MessageController(ctx);
        }
        return instance;
    }
}
