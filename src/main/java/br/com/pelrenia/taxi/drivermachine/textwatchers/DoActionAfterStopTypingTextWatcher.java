/*
 * Runs a callback once the user has stopped typing for a given number of milliseconds. Each change
 * cancels the pending Timer in onTextChanged, and afterTextChanged schedules a new one, but only
 * while the EditText has focus. When a timer fires, the action is posted to the main thread with
 * the field's text at that moment.
 */
package br.com.pelrenia.taxi.drivermachine.textwatchers;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.widget.EditText;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class DoActionAfterStopTypingTextWatcher extends WeakEditTextReferenceTextWatcher {
    private OnRunAction action;
    private long delay; // milliseconds
    private Timer timer;
    private Handler handler = new Handler(Looper.getMainLooper());

    public DoActionAfterStopTypingTextWatcher(WeakReference<EditText> weakReference, long delay, OnRunAction action) {
        super(weakReference);

        this.delay = delay;
        this.action = action;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // With a 500 ms delay and keystrokes at 0 and 300 ms, the first timer is cancelled here
        // and the action runs once, near 800 ms.
        if (timer != null){
            timer.cancel();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

        if (getWeakReference().get().hasFocus()) {

            final Timer timerAgendado = new Timer();
            timer = timerAgendado;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {

                    handler.post(() -> action.run(s.toString()));
                    // Its one task has run, so the timer's thread ends.
                    timerAgendado.cancel();
                }
            }, delay);
        }
    }

    public interface OnRunAction {

        void run(String s);
    }
}
