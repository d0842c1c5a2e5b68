/*
 * Adapts a Runnable to TextWatcher. The before and during callbacks are ignored, and the action
 * runs once per change after the text is updated, so it sees the new text.
 */
package br.com.pelrenia.taxi.drivermachine.cadastro;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Runs the action after every edit of a field.
 */
class AlteracaoTextWatcher implements TextWatcher {

    private final Runnable acao;

    AlteracaoTextWatcher(Runnable acao) {
        this.acao = acao;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        acao.run();
    }
}
