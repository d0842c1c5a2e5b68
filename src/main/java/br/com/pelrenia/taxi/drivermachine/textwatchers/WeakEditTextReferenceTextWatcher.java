package br.com.pelrenia.taxi.drivermachine.textwatchers;

import android.text.TextWatcher;
import android.widget.EditText;

import java.lang.ref.WeakReference;

/**
 * A {@link TextWatcher} implementation that stores a {@link WeakReference} to the {@link EditText}
 * it is attached to.
 */
public abstract class WeakEditTextReferenceTextWatcher implements TextWatcher {
    /**
     * Held weakly so the watcher does not keep the view alive. get() returns null once the
     * EditText has been collected.
     */
    private final WeakReference<EditText> weakReference;

    public WeakEditTextReferenceTextWatcher(WeakReference<EditText> weakReference) {
        this.weakReference = weakReference;
    }

    public WeakReference<EditText> getWeakReference() {
        return weakReference;
    }
}
