/*
 * Holds, as a single process-wide instance, the services run while a driver is logged in and the
 * screens that listen to them. iniciarServicos refreshes the configuration and starts the position
 * alarm; pararServicos stops the polling, the websocket and location. Screens register as plain
 * objects. The two notificationFrom methods post to the main thread and hand each data item to the
 * receivers that implement the matching interface. Destroyed activities are dropped from the list
 * on each delivery.
 */
package br.com.pelrenia.taxi.drivermachine.obj.GCM;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import br.com.pelrenia.taxi.drivermachine.obj.json.TaxiPosicaoObj;
import br.com.pelrenia.taxi.drivermachine.servico.core.ICallback;
import br.com.pelrenia.taxi.drivermachine.servico.core.WSManager;
import br.com.pelrenia.taxi.drivermachine.taxista.LoginTaxistaActivity;
import br.com.pelrenia.taxi.drivermachine.util.ConfiguracaoTaxistaUtil;
import br.com.pelrenia.taxi.drivermachine.util.location.LocationGooglePlayRetriever;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide hub of the services that run while a driver is logged in, and of the screens
 * registered to hear what they bring.
 */
public class MessageController {

    public static final int NOTIFICACAO_PENDENTES = 2;

    /**
     * Created once per process on first use and never replaced.
     */
    private static MessageController instance;
    private final Context ctx;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object> receivers = new ArrayList<>();
    private ControlPollingService pollingService;

    private MessageController(Context ctx) {
        // Only the application context is kept, so the long-lived singleton holds no screen.
        this.ctx = ctx.getApplicationContext();
    }

    public static synchronized MessageController getInstance(Context ctx) {
        if (instance == null) {
            instance = new MessageController(ctx);
        }
        return instance;
    }

    /**
     * Refreshes the configuration (which opens the websocket when it is on) and starts sending
     * the position.
     */
    public synchronized void iniciarServicos() {
        iniciarServicos(ctx, null);
    }

    /**
     * The same, handing the configuration's answer to aoConfigurar; tela shows its progress and
     * failure.
     */
    public synchronized void iniciarServicos(Context tela, ICallback aoConfigurar) {
        // Calling this again reuses the same polling service; only pararServicos discards it.
        if (pollingService == null) {
            pollingService = new ControlPollingService(ctx);
        }
        ConfiguracaoTaxistaUtil.forceUpdate(tela, aoConfigurar);
        WSManager.getInstance(ctx).iniciarAlarmePosicao(0);
    }

    public synchronized void pararServicos() {
        if (pollingService != null) {
            pollingService.parar();
            // Cleared so the next iniciarServicos builds a fresh one instead of reusing a stopped
            // instance.
            pollingService = null;
        }
        WSManager.getInstance(ctx).closeWsConnection();
        LocationGooglePlayRetriever.getInstance(ctx).stopRetrieval();
    }

    public synchronized ControlPollingService getPollingService() {
        return pollingService;
    }

    public synchronized void addClientReceiver(Object receiver) {
        // Adding the same receiver twice registers it once, as judged by equals, so it is not
        // called twice.
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public synchronized void removeClientReceiver(Object receiver) {
        receivers.remove(receiver);
    }

    /**
     * The registered receivers whose screens are still there; closed screens are let go.
     */
    private synchronized List<Object> receiversAtivos() {
        // A closed activity that never removed itself is dropped here; receivers that are not
        // activities stay until removed.
        receivers.removeIf(receiver -> receiver instanceof Activity && ((Activity) receiver).isDestroyed());
        // A copy is returned so that callbacks may add or remove receivers during delivery without
        // breaking the loop.
        return new ArrayList<>(receivers);
    }

    /**
     * Hands a position answer to the registered support-point receivers, on the main thread.
     */
    public void notificationFromPollingArrived(TaxiPosicaoObj posicao) {
        // Only support-point receivers get position answers; status and ride-request receivers are
        // skipped.
        handler.post(() -> {
            for (Object receiver : receiversAtivos()) {
                if (receiver instanceof IPontoApoioReceiver) {
                    ((IPontoApoioReceiver) receiver).notificationCallback(posicao);
                }
            }
        });
    }

    /**
     * Leaves the logged-in part of the app: the services stop and only the login screen stays.
     * porInatividade tells that the driver was logged out for inactivity.
     */
    public void sairApp(boolean porInatividade) {
        pararServicos();
        // NEW_TASK is needed because ctx is the application context; CLEAR_TASK then closes the
        // other screens of the task.
        Intent intent = new Intent(ctx, LoginTaxistaActivity.class)
                .putExtra(LoginTaxistaActivity.LOGOUT_INATIVIDADE, porInatividade)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ctx.startActivity(intent);
    }

    /**
     * Takes away the notification of new pending rides.
     */
    public void hidePendentesNotification() {
        ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICACAO_PENDENTES);
    }

    /**
     * Entry for an incoming push payload: hands it to the notificationCallback of every registered
     * screen, once each, on the main thread.
     */
    public void notificationFromPushArrived(PushPayloadObj payload) {
        // Push callbacks arrive off the main thread; posting moves delivery to it, where screens
        // may touch views.
        handler.post(() -> {
            // The else-if chain gives a receiver that implements several interfaces one call,
            // through the first match in this order. The boolean each returns is ignored.
            for (Object receiver : receiversAtivos()) {
                if (receiver instanceof IPontoApoioReceiver) {
                    ((IPontoApoioReceiver) receiver).notificationCallback(payload);
                } else if (receiver instanceof IStatusChangeReceiver) {
                    ((IStatusChangeReceiver) receiver).notificationCallback(payload);
                } else if (receiver instanceof ISolicitacaoReceiver) {
                    ((ISolicitacaoReceiver) receiver).notificationCallback(payload);
                }
            }
        });
    }
}
