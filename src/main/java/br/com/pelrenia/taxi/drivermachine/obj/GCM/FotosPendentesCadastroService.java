/*
 * Runs as a foreground service that uploads the queued sign-up photos in order. A screen binds,
 * sets its callbacks, then calls startService. enviarProxima takes the head of CadTaxiObj's queue.
 * onFotoEnviada removes that photo only after the server confirms it, then loops. concluir reports
 * true when the queue is empty and false at the first failure. A failed photo stays at the head of
 * the queue for the next run. The enviando flag keeps a second run from starting while one is
 * going.
 */
package br.com.pelrenia.taxi.drivermachine.obj.GCM;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.cadastro.CadastroBaseActivity;
import br.com.pelrenia.taxi.drivermachine.cadastro.CadastroEtapaMenuActivity;
import br.com.pelrenia.taxi.drivermachine.obj.json.SalvarFotoObj;
import br.com.pelrenia.taxi.drivermachine.obj.telas.CadTaxiObj;
import br.com.pelrenia.taxi.drivermachine.servico.SalvarFotoService;
import br.com.pelrenia.taxi.drivermachine.servico.core.IBasicCallback;
import br.com.pelrenia.taxi.drivermachine.servico.core.ISimpleCallback;

import java.io.Serializable;

/**
 * Foreground service that uploads the sign-up's queued photos (CadTaxiObj's pending queue) one at
 * a time: each one sent leaves the queue and is reported as progress; the run ends at the first
 * failure or when the queue is empty, and reports which. Tapping its notification reopens the
 * confirmation step attached to the run.
 */
public class FotosPendentesCadastroService extends Service {

    private static final int NOTIFICACAO = 2;
    private static final String CANAL = "cadastro_fotos";

    /**
     * Binding hands back this same instance, so the screen can call setCallbacks and startService
     * on it directly.
     */
    private final IBinder binder = new LocalBinder();
    private IBasicCallback onProgresso;
    private ISimpleCallback<Boolean> onConcluido;
    private SalvarFotoService salvarFotoService;
    private boolean enviando;

    public class LocalBinder extends Binder {
        public FotosPendentesCadastroService getService() {
            return FotosPendentesCadastroService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(NOTIFICACAO, notificacao(getString(R.string.incluindoFoto)));
        // The service is not restarted after being killed; the queue stays in CadTaxiObj until a
        // screen starts a run again.
        return START_NOT_STICKY;
    }

    public void setCallbacks(IBasicCallback onProgresso, ISimpleCallback<Boolean> onConcluido) {
        this.onProgresso = onProgresso;
        this.onConcluido = onConcluido;
    }

    /**
     * Starts a run; does nothing while one is going.
     */
    public void startService() {
        // Without this check, a second call would send the same head photo twice and remove two
        // entries from the queue.
        if (enviando) {
            return;
        }
        enviando = true;
        enviarProxima();
    }

    private void enviarProxima() {
        // An empty queue ends the run as a success at once, including a run started with nothing
        // pending.
        SalvarFotoObj foto = CadTaxiObj.carregar(this).getProximaFotoPendenteEnvio();
        if (foto == null) {
            concluir(true);
            return;
        }
        // Created once and reused for every photo; its own error messages are turned off because
        // failures are reported through onConcluido.
        if (salvarFotoService == null) {
            salvarFotoService = new SalvarFotoService(this, this::onFotoEnviada);
            salvarFotoService.setShowErrorMessage(false);
        }
        // A false return means the upload did not start, so no reply will come and the run must
        // end here.
        if (!salvarFotoService.enviar(foto)) {
            concluir(false);
        }
    }

    private void onFotoEnviada(String msg, Serializable resposta) {
        // On failure the queue is left untouched, so the same photo heads it next time.
        if (resposta == null || !((SalvarFotoObj) resposta).isSuccess()) {
            concluir(false);
            return;
        }
        // The photo is removed before progress is reported, so a listener that counts the queue
        // already sees one fewer.
        CadTaxiObj.carregar(this).removerPrimeiraFotoPendenteEnvio();
        if (onProgresso != null) {
            onProgresso.callback();
        }
        enviarProxima();
    }

    private void concluir(boolean sucesso) {
        // The flag is cleared before the callback, so the callback may start a new run at once.
        enviando = false;
        if (onConcluido != null) {
            onConcluido.callback(sucesso);
        }
    }

    public void updateNotification(String msg) {
        // It reuses the foreground id, so it replaces the running notification instead of adding a
        // second one.
        getSystemService(NotificationManager.class).notify(NOTIFICACAO, notificacao(msg));
    }

    private Notification notificacao(String msg) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists adds no new channel, so this runs on every
            // build.
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CANAL, getString(R.string.cadastro), NotificationManager.IMPORTANCE_LOW));
        }
        // The extra lets the confirmation screen know it was opened from this service's
        // notification.
        Intent abrir = new Intent(this, CadastroEtapaMenuActivity.class)
                .putExtra(CadastroBaseActivity.INTENT_SERVICO_FOTOS_ACIONADO, true);
        return new NotificationCompat.Builder(this, CANAL)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.tituloEnviando))
                .setContentText(msg)
                .setContentIntent(PendingIntent.getActivity(this, 0, abrir, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                .setOngoing(true)
                .build();
    }
}
