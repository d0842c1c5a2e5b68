/*
 * The last sign-up step, with nothing to fill. It reuses the step base's view setup, sets only the
 * thank-you text as the description, and reports ETAPA_AGRADECIMENTO as its step.
 */
package br.com.pelrenia.taxi.drivermachine.cadastro;

import android.os.Bundle;

import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.obj.enumerator.CadastroEtapaEnum;

/**
 * Thanks the driver once the sign-up went; closing returns to login.
 */
public class CadastroEtapaAgradecimentoActivity extends CadastroBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cadastro_etapa_agradecimento);
        inicializarView();
        carregarDados();
    }

    @Override
    protected void carregarDados() {
        // The text comes from a string resource, so no draft is read.
        setDescricao(getString(R.string.agradecimento));
    }

    @Override
    protected void salvarDados() {
        // Nothing is typed here.
    }

    @Override
    public CadastroEtapaEnum etapaAtual() {
        return CadastroEtapaEnum.ETAPA_AGRADECIMENTO;
    }
}
