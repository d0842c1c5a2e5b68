/*
 * Settings screen: the header shows the settings title with the continue button hidden and back
 * closing the screen, and its one entry hands this screen to
 * CadastroBaseActivity.abrirTelaDeEdicao to open the registration for editing.
 */
package br.com.pelrenia.taxi.drivermachine.taxista;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.pelrenia.taxi.drivermachine.BaseActivity;
import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.cadastro.CadastroBaseActivity;

/**
 * The driver's settings: for now the one entry that opens the registration for editing.
 */
public class ConfiguracaoTaxistaActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configuracao_taxista);
        ((TextView) findViewById(R.id.txtHeader)).setText(R.string.configuracoes);
        findViewById(R.id.btnContinueHeader).setVisibility(View.GONE);
        findViewById(R.id.btnBackHeader).setOnClickListener(v -> finish());
        findViewById(R.id.btnMeuCadastro).setOnClickListener(v -> CadastroBaseActivity.abrirTelaDeEdicao(this));
    }
}
