/*
 * Runs each kind of routine on the main looper after a delay. A second post of the same kind
 * cancels the one still waiting. Each kind gets its own token object, so the handler can cancel by
 * kind. parar drops every routine this handler holds.
 */
package br.com.pelrenia.taxi.drivermachine.obj.GCM;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import br.com.pelrenia.taxi.drivermachine.obj.GCM.Polling.SE_TaxiPosicao;

import java.util.HashMap;
import java.util.Map;

/**
 * Schedules the logged-in driver's periodic routines on the main thread, and holds the REST
 * position call.
 */
public class ControlPollingService {

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One token per kind; the map grows only with the number of distinct kinds ever used.
     */
    private final Map<Integer, Object> rotinas = new HashMap<>();
    private final SE_TaxiPosicao taxiPosicaoService;

    public ControlPollingService(Context ctx) {
        taxiPosicaoService = new SE_TaxiPosicao(ctx);
    }

    public SE_TaxiPosicao getTaxiPosicaoService() {
        return taxiPosicaoService;
    }

    /**
     * Runs the routine after delay ms. A new post of the same kind replaces the one still pending.
     */
    public synchronized void postDelayed(Runnable runnable, int delay, int tipo) {
        Object rotina = rotinas.get(tipo);
        if (rotina == null) {
            rotina = new Object();
            rotinas.put(tipo, rotina);
        }
        // Posting kind 1 with delay 5000 and posting kind 1 again 2 s later runs only the second
        // runnable, 5 s after that second call.
        handler.removeCallbacksAndMessages(rotina);
        handler.postAtTime(runnable, rotina, SystemClock.uptimeMillis() + delay);
    }

    public synchronized void parar() {
        // A null token removes every callback and message of this handler, whatever its kind.
        handler.removeCallbacksAndMessages(null);
    }
}
