/*
 * Holds only static state. configurarPacoteSomEscolhido sets which package is active, the shared
 * touch listener reads that flag on each press, and eliminarLoopSom releases the looping player.
 * Until configurarPacoteSomEscolhido runs, the flag is false and buttons play FX_KEY_CLICK.
 */
package br.com.pelrenia.taxi.drivermachine.util.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;

import br.com.pelrenia.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.PreferencesObj;

/**
 * The app's sounds: the touch sound of its buttons, from the sound package the driver chose.
 */
public class SoundManager {

    private static boolean pacoteNewPresence;
    private static MediaPlayer somEmLoop;

    /**
     * Plays the package's touch sound when a button is pressed; the touch goes on to the view.
     */
    public static final View.OnTouchListener touchListenerSoundButton = (view, event) -> {
        // Only the press itself plays, so a touch gives one sound and moves or releases give none.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            AudioManager audioManager = (AudioManager) view.getContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.playSoundEffect(pacoteNewPresence ? AudioManager.FX_KEYPRESS_STANDARD : AudioManager.FX_KEY_CLICK);
        }
        // Returning false leaves the touch unconsumed, so the view's own click handling still
        // runs.
        return false;
    };

    /**
     * The new presence package plays when the configuration offers it and the driver chose it;
     * changing package stops a sound still looping when pararLoop is true.
     */
    public static void configurarPacoteSomEscolhido(Context ctx, boolean pararLoop) {
        boolean novoPacote = ConfiguracaoTaxistaSetupObj.carregar(ctx).isExibirPacoteSomNewPresence()
                && PreferencesObj.getInstance(ctx).isPacoteSomNewPresence();
        // The loop is stopped only when the package actually changes and the caller asked for it;
        // the flag is updated either way.
        if (novoPacote != pacoteNewPresence && pararLoop) {
            eliminarLoopSom();
        }
        pacoteNewPresence = novoPacote;
    }

    public static void eliminarLoopSom() {
        if (somEmLoop != null) {
            // The player is released after stopping and the field is cleared, so a second call
            // does nothing.
            somEmLoop.stop();
            somEmLoop.release();
            somEmLoop = null;
        }
    }
}
