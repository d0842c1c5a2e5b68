package br.com.pelrenia.taxi.drivermachine.textwatchers;

import android.widget.EditText;

import java.lang.ref.WeakReference;

/**
 * Creates a {@link WeakEditTextReferenceTextWatcher} for a given {@link EditText} reference.
 */
public interface WeakEditTextWatcherInstantiator {
    /**
     * Builds a watcher bound to the given EditText reference.
     */
    WeakEditTextReferenceTextWatcher instantiate(WeakReference<EditText> weakReference);
}
