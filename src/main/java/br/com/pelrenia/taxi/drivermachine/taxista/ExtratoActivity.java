/*
 * Statement screen on the tela_periodo layout, headed by its title and the name of the
 * FiltroPeriodo passed in the Intent.
 */
package br.com.pelrenia.taxi.drivermachine.taxista;

import android.widget.TextView;

import br.com.pelrenia.taxi.drivermachine.BaseFragmentActivity;
import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.util.PeriodoView;

/**
 * The credit statement, opened on a period (EXTRATO_ACTIVITY_PERIODO).
 */
public class ExtratoActivity extends BaseFragmentActivity {

    @Override
    protected void setContentView() {
        setContentView(R.layout.tela_periodo);
    }

    @Override
    protected void inicializarView() {
        // The extra is required: when it is absent, periodo is null and getNome throws
        // NullPointerException.
        PeriodoView.FiltroPeriodo periodo = (PeriodoView.FiltroPeriodo) getIntent().getSerializableExtra("EXTRATO_ACTIVITY_PERIODO");
        ((TextView) findViewById(R.id.txtHeader)).setText(R.string.extrato);
        ((TextView) findViewById(R.id.txtPeriodo)).setText(periodo.getNome(this));
        // Back goes through onBackPressed instead of finish, so the default back handling applies.
        findViewById(R.id.btnBackHeader).setOnClickListener(v -> onBackPressed());
    }
}
