/*
 * Static helpers the Robolectric tests call. They start ServidorStandIn and point the app at it,
 * advance the paused main looper until a condition holds, and read the latest dialog. They also
 * reset process-wide static state by reflection and do the host's part: creating content
 * providers, running started services and delivering pushes. The reflection reaches private fields
 * by name, so renaming them in the app breaks these helpers at run time rather than at compile
 * time.
 */
package br.com.pelrenia.taxi.drivermachine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import br.com.pelrenia.taxi.drivermachine.obj.GCM.MensagensPushService;
import br.com.pelrenia.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.pelrenia.taxi.drivermachine.servico.EnviarPosicaoIntentService;
import br.com.pelrenia.taxi.drivermachine.servidor.ServidorStandIn;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the server stand-in on a free local port, waiting for the main thread, and
 * reading the dialog shown.
 */
public class Apoio {

    /** Starts the stand-in and points the app's base-URL setting at it. */
    public static ServidorStandIn iniciarServidor(Context ctx) throws Exception {
        ServidorStandIn servidor = new ServidorStandIn();
        // Port 0 lets the system pick a free port; iniciar returns the base URL the app will use.
        String url = servidor.iniciar(0);
        // commit writes synchronously, so the setting is stored before the app's next request
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("url_api", url).commit();
        return servidor;
    }

    /** Lets time pass, running the main thread, until the condition holds (10 s at most). */
    public static void esperar(BooleanSupplier condicao) throws InterruptedException {
        long limite = System.currentTimeMillis() + 10000;
        // Each pass advances the looper's clock by 20 ms and also sleeps 20 ms of real time, so
        // background threads make progress. The 10 s limit is wall-clock time.
        while (!condicao.getAsBoolean() && System.currentTimeMillis() < limite) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // A final idle runs work posted at the last moment; the assert fails the test when the
        // time ran out first.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("a condição não foi atingida", condicao.getAsBoolean());
    }

    /** Lets the main thread run until the app's requests under way have been answered. */
    public static void esperarRespostas() throws Exception {
        Field cliente = br.com.pelrenia.taxi.drivermachine.servico.core.CoreCommJ.class.getDeclaredField("CLIENTE_BASE");
        cliente.setAccessible(true);
        // Reads the app's private static OkHttpClient; its dispatcher counts calls still running
        // or queued.
        okhttp3.Dispatcher fila = ((okhttp3.OkHttpClient) cliente.get(null)).dispatcher();
        // Responses posted to the main thread are run by esperar's looper idling while it polls.
        esperar(() -> fila.runningCallsCount() + fila.queuedCallsCount() == 0);
    }

    /** The message of the latest dialog still showing, or null. */
    public static String mensagemDialogo() {
        Dialog dialogo = ShadowDialog.getLatestDialog();
        if (dialogo == null || !dialogo.isShowing()) {
            return null;
        }
        TextView mensagem = dialogo.findViewById(android.R.id.message);
        return mensagem == null ? null : mensagem.getText().toString();
    }

    /** Clears the app's process-wide singletons, as a new process would have them. */
    public static void novoProcesso() throws Exception {
        // The last process's websocket thread ends with it, so that no reconnect of its own runs on.
        Field ws = br.com.pelrenia.taxi.drivermachine.servico.core.CoreCommWS.class.getDeclaredField("instance");
        ws.setAccessible(true);
        // The thread is reached only when a previous instance exists; quit stops its looper before
        // the field is cleared below.
        if (ws.get(null) != null) {
            Field linha = br.com.pelrenia.taxi.drivermachine.servico.core.CoreCommWS.class.getDeclaredField("connectionHandlerThread");
            linha.setAccessible(true);
            ((android.os.HandlerThread) linha.get(ws.get(null))).quit();
        }
        // Each pair is a class name relative to the app's base package and the name of its static
        // field.
        String[][] singletons = {
                {"util.LoginFacade", "instance"}, {"obj.GCM.MessageController", "instance"},
                {"servico.core.WSManager", "instance"}, {"servico.core.CoreCommWS", "instance"},
                {"util.location.LocationGooglePlayRetriever", "instance"},
                {"util.location.TrajetoManager", "instance"}, {"obj.shared.RejeitarListSetupObj", "instance"},
                {"obj.telas.CorridasDisponiveisTaxiObj", "instance"}};
        for (String[] singleton : singletons) {
            limparSingleton(Class.forName("br.com.pelrenia.taxi.drivermachine." + singleton[0]), singleton[1]);
        }
        // Clearing LocalBroadcastManager's instance drops receivers registered in an earlier test.
        limparSingleton(androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance");
        Field sequencial = Class.forName("br.com.pelrenia.taxi.drivermachine.servico.core.CoreCommWS").getDeclaredField("wsMetricsSequential");
        sequencial.setAccessible(true);
        // The sequence counter goes back to 0 and the failure count is restarted, as at a fresh
        // start.
        sequencial.set(null, 0);
        br.com.pelrenia.taxi.drivermachine.servico.core.CoreCommWS.restartFailureEventsCount();
    }

    /** A driver logged in on this phone, as the login leaves it. */
    public static TaxiSetupObj logar(Context ctx, String id, String apiToken) {
        TaxiSetupObj taxiObj = TaxiSetupObj.carregar(ctx);
        taxiObj.setTaxistaID(id);
        taxiObj.setApiToken(apiToken);
        taxiObj.setLogado(true);
        taxiObj.salvar(ctx);
        return taxiObj;
    }

    /** The host's part: runs the services the app started (positions, Firebase's messaging). */
    public static int executarServicosIniciados(Context ctx) {
        int executados = 0;
        Intent intent;
        // getNextStartedService removes each intent as it is read, so the loop drains the queue.
        // The push service is matched by class name; every other intent is run as
        // EnviarPosicaoIntentService.
        while ((intent = shadowOf((Application) ctx.getApplicationContext()).getNextStartedService()) != null) {
            if (MensagensPushService.class.getName().equals(intent.getComponent().getClassName())) {
                // Flags 0 and start id 1, as for a service's first start.
                Robolectric.buildService(MensagensPushService.class, intent).create().startCommand(0, 1);
            } else {
                Robolectric.buildIntentService(EnviarPosicaoIntentService.class, intent).create().handleIntent();
            }
            executados++;
        }
        return executados;
    }

    /** The host's part of the app's process start: Android creates its content providers, then runs the services started. */
    public static void iniciarProcesso(Context ctx) throws Exception {
        // GET_PROVIDERS fills in the providers declared in the manifest; each one is created with
        // its own ProviderInfo.
        for (ProviderInfo provedor : ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provedor.name).asSubclass(ContentProvider.class)).create(provedor);
        }
        executarServicosIniciados(ctx);
    }

    /** A push as Firebase delivers it on a phone: an Intent with the message's data, run on the app's messaging service. */
    public static void entregarPush(String tipo) {
        // The Firebase messaging action, with the message type as the tipo extra.
        Robolectric.buildService(MensagensPushService.class, new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("tipo", tipo))
                .create().startCommand(0, 1);
    }

    /** Clears a process-wide singleton, as a new process would have it. */
    public static void limparSingleton(Class<?> classe, String campo) throws Exception {
        Field field = classe.getDeclaredField(campo);
        field.setAccessible(true);
        // A null target is accepted for a static field; the next getInstance call builds a fresh
        // object.
        field.set(null, null);
    }
}
