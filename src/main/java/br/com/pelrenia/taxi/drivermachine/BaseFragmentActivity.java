/*
 * Base activity for the driver screens. On create it loads the saved driver session and
 * configuration. On each resume it registers local receivers for forced logout, location-provider
 * changes and blocked-area notices, then either ends the app when the session is logged out or
 * registers a connectivity receiver and refreshes the no-GPS and power-save banners. The logout
 * paths clear the session, send a logout request, and after a two-second delay call
 * MessageController's sairApp. Static fields hold the last resumed activity and a count of resumed
 * activities shared by all subclasses, and empty protected hooks are left for subclasses to
 * override.
 */
package br.com.pelrenia.taxi.drivermachine;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.pelrenia.taxi.drivermachine.obj.GCM.INetworkStatusChangeReceiver;
import br.com.pelrenia.taxi.drivermachine.obj.GCM.MessageController;
import br.com.pelrenia.taxi.drivermachine.obj.json.LogoutTaxistaObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.ConnectivityObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.PreferencesObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.pelrenia.taxi.drivermachine.servico.LogoutTaxistaService;
import br.com.pelrenia.taxi.drivermachine.servico.core.ICallback;
import br.com.pelrenia.taxi.drivermachine.taxista.MainTaxistaActivity;
import br.com.pelrenia.taxi.drivermachine.util.ConfiguracaoTaxistaUtil;
import br.com.pelrenia.taxi.drivermachine.util.CrashUtil;
import br.com.pelrenia.taxi.drivermachine.util.ManagerUtil;
import br.com.pelrenia.taxi.drivermachine.util.PowerManagerUtil;
import br.com.pelrenia.taxi.drivermachine.util.Util;
import br.com.pelrenia.taxi.drivermachine.util.location.LocationGooglePlayRetriever;
import br.com.pelrenia.taxi.drivermachine.util.sound.SoundManager;

import com.google.android.play.core.missingsplits.MissingSplitsManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public abstract class BaseFragmentActivity extends FragmentActivity implements INetworkStatusChangeReceiver {

    protected static boolean solicitandoPermissaoLocalizacao = false;
    /**
     * Kept so that a receiver from an earlier resume can be unregistered before a new one is made,
     * and so that onDestroy can unregister the current one.
     */
    private NetworkStateReceiver networkStateReceiver;
    protected ConnectivityObj connObj;

    /**
     * These filters are static and built lazily on the first resume of any subclass, then reused
     * by every later instance.
     */
    private static IntentFilter taxistasAtivosFilter;
    private static IntentFilter providersChangedFilter;
    private static IntentFilter forceLogoutFilter;
    private static IntentFilter areaBloqueioFilter;

    protected TaxiSetupObj taxiObj;
    protected ConfiguracaoTaxistaSetupObj configTaxistaObj;
    /**
     * Written by requerTaxistaLogado each time it runs, from the saved session's logged-in flag.
     */
    protected boolean loggedOut = false;
    // atributo para informar se activity está pausada
    // caso esteja, é necessário tomar uma ação na classe filha que encapsular,
    // pois uma nova activity pode ser colocada por cima
    protected boolean isPaused = false;
    protected Handler handler = null;
    protected LogoutTaxistaService logoutService;
    protected MessageController mc = null;
    private View layNoNet;
    private View layEmptyViewHeaderNoNet;
    private View layNoGps;
    private View layPowerSave;
    private View layAreaBloqueio;
    /**
     * When false, requerTaxistaLogado returns false even for a logged-out session, so onResume
     * goes on with its normal setup.
     */
    protected boolean doLogout = true;

    /**
     * Set at the start of onDestroy and returned by the overriding isDestroyed(), so callers see
     * this class's flag rather than the framework's.
     */
    private boolean isDestroyed = false;

    protected static boolean isControllerActivity = false;

    /**
     * Example: A resumes, then B resumes, so this is true for B; if A resumes again after B, it is
     * true again, but A resuming twice in a row gives false.
     */
    protected static boolean resumedfromOtherActivity = false;
    /**
     * A weak reference, so this static field does not keep a finished activity reachable.
     */
    private static WeakReference<Activity> lastActivity = null;
    /**
     * Shared by every subclass instance: incremented in onResume and decremented in onPause, so
     * zero means no activity of this family is resumed, which isBackground reports.
     */
    private static int activitiesAtivas = 0;

    protected FirebaseAnalytics mFirebaseAnalytics;

    protected void atualizarTaxistasAtivos() {

    }

    protected void setContentView() {

    }

    /**
     * inicializarView runs before super.onStart, and a main-looper handler is created only if
     * onCreate did not leave one.
     */
    @Override
    protected void onStart() {
        inicializarView();
        super.onStart();
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When the Play Core check finds missing required splits and disables the app, this method
        // returns at once and none of the setup below runs.
        if (MissingSplitsManagerFactory.create(this).disableAppIfMissingRequiredSplits()) {
            return;
        }
        handler = new Handler();
        // taxiObj is loaded here and later read by requerTaxistaLogado, the header refreshes and
        // the logout paths.
        taxiObj = TaxiSetupObj.carregar(this);
        super.onCreate(savedInstanceState);

        configTaxistaObj = ConfiguracaoTaxistaSetupObj.carregar(getApplicationContext());
        mc = MessageController.getInstance(this);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = ((CustomApplication) getApplication()).getDefaultFirebaseAnalyticsInstance();
        // The setContentView hook runs last, so an override can use taxiObj, configTaxistaObj and
        // the analytics instance.
        setContentView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        activitiesAtivas++;

        isControllerActivity = false;

        CustomApplication.activityResumed();
        String key = Util.getAppKey(this);
        int index = key.indexOf("-");
        // The screen label takes the app key from index 2 up to the first hyphen, or to the end if
        // there is none; for a key such as "xxAPP-1" it gives "APP - " followed by the class name.
        CrashUtil.setString("Screen", key.substring(2, index < 0 ? key.length() : index) + " - " + this.getClass().getSimpleName());

        // reseta a variável para não setar que está em background
        isPaused = false;
        resumedfromOtherActivity = lastActivity != null && lastActivity.get() != this;
        lastActivity = new WeakReference<>(this);
        // Definindo a action para realizar logout forçado
        if (forceLogoutFilter == null) {
            forceLogoutFilter = new IntentFilter(Util.FORCE_LOGOUT_BROADCAST_ACTION);
        }

        if (taxistasAtivosFilter == null) {
            taxistasAtivosFilter = new IntentFilter("br.com.pelrenia.taxi.drivermachine.TAXISTAS_ATIVOS_BROADCAST_ACTION");
        }

        if (providersChangedFilter == null) {
            providersChangedFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        }

        if (areaBloqueioFilter == null) {
            areaBloqueioFilter = new IntentFilter("INTENT_TAXISTA_AREA_BLOQUEIO");
        }

        // These three receivers are unregistered in onPause, so they fire only while this activity
        // is resumed.
        LocalBroadcastManager.getInstance(this).registerReceiver(mForcedLogoutReceiver, forceLogoutFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(mGPSReceiver, providersChangedFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(mAreaBloqueioReceiver, areaBloqueioFilter);

        // On a power-save change: when power save is now on and the app is not in the foreground,
        // MainTaxistaActivity is started with the launcher action and category in a new task. When
        // it is off, the popup-shown preference is reset. In both cases the banner and the
        // validarPowerSave hook are refreshed.
        PowerManagerUtil.startPowerSaveModeChangeReceiver(this, (status, dados) -> {
            PreferencesObj preferences = PreferencesObj.getInstance(this);
            if (status != null) {
                Util.dlog("Mexeu na economia:" + status);
                if (PowerManagerUtil.isPowerSaveMode(this)) {
                    Util.dlog("Ativou a economia de bateria");
                    if (!ManagerUtil.isApplicationInForeground(this)) {

                        CrashUtil.log("Abrindo a MainTaxistaActivity pela classe BaseFragmentActivity::onResume()");
                        Intent openActivity = new Intent(BaseFragmentActivity.this, MainTaxistaActivity.class);
                        openActivity.setAction(Intent.ACTION_MAIN);
                        openActivity.addCategory(Intent.CATEGORY_LAUNCHER);

                        openActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(openActivity);

                    }
                } else {
                    preferences.setPowerSaveModePopupWasShowedPref(false);
                    Util.dlog("Desativou a economia de bateria");

                }
                refreshHeaderPowerSaveActive();
                validarPowerSave();

            }
        });

        // A logged-out session with doLogout set marks the activity paused before finishing, so
        // isActivityRunning reports false, and the connectivity and header setup below is skipped.
        if (requerTaxistaLogado()) {
            isPaused = true;
            mc.sairApp(false);
            finish();
        } else {

            connObj = ConnectivityObj.getInstance(this, true);
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            // evita acumular receivers a cada retomada da tela
            if (!Util.ehVazio(networkStateReceiver)) {
                unregisterReceiver(networkStateReceiver);
            }
            networkStateReceiver = new NetworkStateReceiver(this);
            registerReceiver(networkStateReceiver, filter);

            ConfiguracaoTaxistaUtil.getConfiguracoesBandeira(this);

            SoundManager.configurarPacoteSomEscolhido(this, true);
            // The result is not used here; the check matters only for the warning it may show.
            verificarFakeGPS();
            refreshHeaderNoGPS();
            refreshHeaderPowerSaveActive();
            validarPowerSave();

        }
    }

    protected void validarPowerSave() {

    }

    /**
     * Besides returning the result, it updates loggedOut. It returns true only when the saved
     * session is not logged in and doLogout is true.
     */
    public boolean requerTaxistaLogado() {
        loggedOut = !taxiObj.getLogado();
        return loggedOut && doLogout;
    }

    /**
     * The view is looked up on each call, and its visibility follows the blocked-area flag of the
     * taxiObj held by this activity.
     */
    private void refreshHeaderAreaBloqueio() {
        layAreaBloqueio = findViewById(R.id.incHeaderAreaBloqueio);
        if (taxiObj.getTaxistaNaAreaBloqueio()) {
            layAreaBloqueio.setVisibility(View.VISIBLE);
        } else {
            layAreaBloqueio.setVisibility(View.GONE);
        }
    }

    /**
     * The GPS check is asynchronous: the first callback hides the banner, and the second shows it
     * with a message for the specific cause. Both post their work to handler so the view changes
     * run on the handler's looper.
     */
    private void refreshHeaderNoGPS() {
        layNoGps = findViewById(R.id.incHeaderNoGPS);
        if (layNoGps != null) {
            LocationGooglePlayRetriever retriever = LocationGooglePlayRetriever.getInstance(this);
            retriever.isGPSEnabledAsync(this, (status, dados) -> {
                handler.post(() -> {
                    layNoGps.setVisibility(View.GONE);
                });
            }, (status, dados) -> {
                handler.post(() -> {

                    layNoGps.setVisibility(View.VISIBLE);
                    TextView txtNoNet = layNoGps.findViewById(R.id.txtNoNet);
                    // The listener is cleared first so a tap handler set for a missing permission
                    // does not linger once the status changes to GPS off.
                    txtNoNet.setOnClickListener(null);
                    if (retriever.getGpsStatus() == LocationGooglePlayRetriever.GPS_STATUS_DESLIGADO) {
                        txtNoNet.setText(R.string.gpsNotAvailable);
                    } else if (retriever.getGpsStatus() == LocationGooglePlayRetriever.GPS_STATUS_SEM_PERMISSAO) {
                        txtNoNet.setText(R.string.gpsNoPermission);
                        // When permission is missing, the message is tappable and opens the
                        // permission screen; carregarTelaSolicitarPermissao ignores the tap while
                        // paused.
                        txtNoNet.setOnClickListener(v -> carregarTelaSolicitarPermissao());
                    }
                });
            });
        }
    }

    /**
     * Besides toggling the banner, active power save sets the preference that asks for the
     * power-save popup to be shown.
     */
    private void refreshHeaderPowerSaveActive() {
        layPowerSave = findViewById(R.id.incHeaderPowerSave);
        if (layPowerSave != null) {
            if (PowerManagerUtil.isPowerSaveMode(this)) {
                PreferencesObj preferences = PreferencesObj.getInstance(this);
                preferences.setShowPowerSaveModePopupPref(true);
                handler.post(() -> layPowerSave.setVisibility(View.VISIBLE));
            } else {
                handler.post(() -> layPowerSave.setVisibility(View.GONE));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        activitiesAtivas--;

        CustomApplication.activityPaused();

        isPaused = true;

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mForcedLogoutReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mGPSReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAreaBloqueioReceiver);
    }

    public boolean isPaused() {
        return isPaused;
    }

    /**
     * The order matters: the local session is cleared and services are stopped before any message
     * appears. For a server-driven logout, the request goes out only after the user dismisses the
     * message; for an inactivity logout, it is sent at once.
     */
    protected void realizarLogoutForcado(final String message, final boolean isDoLogoutInatividade) {
        // 1 - realizar o logout sem avisar ao servidor.
        taxiObj.doLogout(this);

        // 2 - parar todos os serviços que vão depender de taxista logado.
        mc.pararServicos();

        ManagerUtil.cancelAllNotification(this);

        // 3 - mostrar a mensagem recebida do servidor.
        if (!isDoLogoutInatividade) {
            Util.showAbortMessage(this, message, new ICallback() {
                @Override
                public void callback(String erro, Serializable resultado) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            logoutTaxista(false);
                        }
                    });
                }
            });
        } else {
            logoutTaxista(true);
        }
    }

    /**
     * Finishes this activity and reopens MainTaxistaActivity with CLEAR_TOP. The
     * recontextualization extra is true only when the caller is not MainTaxistaActivity itself,
     * and the static flag is set before the start.
     */
    protected void recontextualizarApp() {
        handler.post(() -> {

            finish();

            boolean finalizarPelaTaxista = this instanceof MainTaxistaActivity;

            // abrir a activity para logar o taxista
            CrashUtil.log("Abrindo a MainTaxistaActivity pela classe BaseFragmentActivity::recontextualizarApp()");
            Intent openActivity = new Intent(BaseFragmentActivity.this, MainTaxistaActivity.class);
            openActivity.putExtra(MainTaxistaActivity.EXTRA_RECONTEXTUALIZACAO, !finalizarPelaTaxista);
            MainTaxistaActivity.recontextualizacao = true;
            openActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(openActivity);
        });
    }

    /**
     * Builds the logout request from the stored push token, login and driver ID. Ignored requests
     * are attached and then cleared only for an inactivity logout with automatic disconnect
     * enabled and an ignored count at or above the threshold; for example, with a threshold of 3,
     * a count of 3 attaches them and a count of 2 does not. The challenge ID is cleared and the
     * session saved before sending.
     */
    protected void logoutTaxista(final boolean isDoLogoutInatividade) {

        taxiObj.doLogout(this);
        SoundManager.eliminarLoopSom();
        logoutService = new LogoutTaxistaService(this, null);
        FcmConfigObj fcmConfigObj = FcmConfigObj.carregar(this);
        LogoutTaxistaObj objLogoutTaxista = new LogoutTaxistaObj();
        objLogoutTaxista.setUser_id(fcmConfigObj.getToken());
        objLogoutTaxista.setLogin(taxiObj.getLogin());
        objLogoutTaxista.setId(taxiObj.getTaxistaID());
        if (isDoLogoutInatividade && configTaxistaObj.isUsarDesconectarTaxistasAutomaticamente() && (taxiObj.getQuantidadeSolicitacoesIgnoradas() >= configTaxistaObj.getQuantidadeAceitesDesconectarAutomaticamente())) {
            objLogoutTaxista.setSolicitacoesIgnoradas(taxiObj.getSolicitacoesIgnoradas());
            taxiObj.limparSolicitacoesIgnoradas();
        }
        taxiObj.setDesafioAtivoId(null);
        taxiObj.salvar(this);
        logoutService.enviar(objLogoutTaxista);
        // The exit runs 2000 ms after enviar is called, and is followed by the right-slide
        // transition.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MessageController.getInstance(BaseFragmentActivity.this).sairApp(isDoLogoutInatividade);
                overridePendingTransition(R.anim.anim_slide_right, R.anim.anim_slide_exit_right);
            }
        }, 2000);
    }

    /**
     * The empty-list placeholder is optional, and both views follow the connection state only when
     * the no-net banner exists. Any exception, including unboxing a null isConnected, is
     * swallowed.
     */
    @Override
    public void networkStatusChangeCallback(Boolean isConnected) {
        try {
            layNoNet = findViewById(R.id.incHeaderNoNet);
            layEmptyViewHeaderNoNet = findViewById(R.id.layEmptyViewHeaderNoNet);
            if (layNoNet != null) {
                if (isConnected) {
                    if (layEmptyViewHeaderNoNet != null) {
                        layEmptyViewHeaderNoNet.setVisibility(View.GONE);
                    }
                    layNoNet.setVisibility(View.GONE);
                } else {
                    if (layEmptyViewHeaderNoNet != null) {
                        layEmptyViewHeaderNoNet.setVisibility(View.VISIBLE);
                    }
                    layNoNet.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Returns true when fake GPS is allowed or no mock is found. Before API 23 it checks the
     * system mock-location setting; from API 23 it asks the location retriever. Either detection
     * shows a warning and returns false.
     */
    private boolean verificarFakeGPS() {

        if (Util.getPermiteFakeGPS(this)) {
            return true;
        }

        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M &&
                ManagerUtil.isMockLocationOn(this)) {
            Util.showMessageAviso(this,
                    R.string.msgFakeGPS,
                    new ICallback() {
                        @Override
                        public void callback(String erro, Serializable resultado) {
                            // Dismissing the warning opens developer settings and then ends the
                            // process with System.exit.
                            startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                            System.exit(0);
                        }
                    });
            return false;
        }

        LocationGooglePlayRetriever retriever = LocationGooglePlayRetriever.getInstance(this);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && retriever.isMockLocationActive()) {
            Util.showMessageAviso(this, R.string.msgMockLocation, new ICallback() {
                @Override
                public void callback(String erro, Serializable resultado) {
                    startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                    System.exit(0);
                }
            });
            return false;
        }

        return true;
    }

    protected void inicializarView() {

    }

    /**
     * Reads the "message" extra and runs the forced logout as a non-inactivity logout, so the
     * message is shown first.
     */
    private BroadcastReceiver mForcedLogoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String message = intent.getStringExtra("message");
                Util.dlog("Local Broadcast recebido para forçar logout");
                realizarLogoutForcado(message, false);
            }
        }

    };

    /**
     * Both the banner refresh and the validarGps hook are posted to handler rather than run inside
     * onReceive.
     */
    private BroadcastReceiver mGPSReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null && action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                    handler.post(() -> {
                        refreshHeaderNoGPS();
                        validarGps();
                    });
                }
            }
        }

    };

    /**
     * Unlike the GPS receiver, the banner refresh here runs directly inside onReceive.
     */
    private BroadcastReceiver mAreaBloqueioReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null && action.equals("INTENT_TAXISTA_AREA_BLOQUEIO")) {
                    refreshHeaderAreaBloqueio();
                }
            }
        }
    };

    protected void validarGps() {

    }

    public boolean usarReskin() {
        return false;
    }

    /**
     * The saved theme value replaces the whole uiMode of a copied configuration. UI_MODE_NIGHT_YES
     * and UI_MODE_NIGHT_NO force AppCompat's night mode on or off, and any other value follows the
     * system.
     */
    @Override
    protected void attachBaseContext(Context context) {
        Resources res = context.getResources();
        Configuration configuration = new Configuration(res.getConfiguration());
        int uiMode = PreferencesObj.getInstance(context).getTema();
        configuration.uiMode = uiMode;
        Context configurationContext = context.createConfigurationContext(configuration);

        if (uiMode == Configuration.UI_MODE_NIGHT_YES) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else if (uiMode == Configuration.UI_MODE_NIGHT_NO) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }

        super.attachBaseContext(configurationContext);
    }

    /**
     * Reads the shared counter, so it reports on all activities of this family, not just this one.
     */
    public boolean isBackground() {
        return activitiesAtivas == 0;
    }

    @Override
    protected void onDestroy() {
        isDestroyed = true;
        // This matches the registration in onResume; a logged-out resume never registered a
        // receiver, so none is held here in that case.
        if (!Util.ehVazio(networkStateReceiver)) {
            unregisterReceiver(networkStateReceiver);
        }
        super.onDestroy();
    }

    @Override
    public boolean isDestroyed() {
        return isDestroyed;
    }

    /**
     * Running means not paused, not finishing, and not marked destroyed by this class's own flag.
     */
    public boolean isActivityRunning() {
        return !isPaused() && !isFinishing() && !isDestroyed();
    }

    /*
     * Método para carregar tela de permissão como activity separada.
     */
    public void carregarTelaSolicitarPermissao() {
        // Does nothing while paused, so the permission screen is not started from a background
        // activity.
        if (isPaused) {
            return;
        }
        Intent it = new Intent(this, SolicitarPermissaoActivity.class);
        it.putExtra(SolicitarPermissaoActivity.INTENT_TIPO_PERMISSAO, SolicitarPermissaoActivity.TIPO_PERMISSAO_LOCALIZACAO);
        startActivity(it);
    }
}
