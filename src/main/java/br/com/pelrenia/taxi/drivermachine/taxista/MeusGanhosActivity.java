/*
 * Opens the earnings screen on the tela_periodo layout, with a fixed header, the period named from
 * the intent and a back arrow.
 */
package br.com.pelrenia.taxi.drivermachine.taxista;

import android.widget.TextView;

import br.com.pelrenia.taxi.drivermachine.BaseFragmentActivity;
import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.util.PeriodoView;

/**
 * The driver's earnings, opened on a period given by its sigla (MEUS_GANHOS_PERIODO).
 */
public class MeusGanhosActivity extends BaseFragmentActivity {

    @Override
    protected void setContentView() {
        setContentView(R.layout.tela_periodo);
    }

    @Override
    protected void inicializarView() {
        // The period comes from its sigla in the MEUS_GANHOS_PERIODO extra, through
        // getFiltroPeriodoFromSigla.
        PeriodoView.FiltroPeriodo periodo = PeriodoView.FiltroPeriodo.getFiltroPeriodoFromSigla(getIntent().getStringExtra("MEUS_GANHOS_PERIODO"));
        ((TextView) findViewById(R.id.txtHeader)).setText(R.string.meus_ganhos);
        ((TextView) findViewById(R.id.txtPeriodo)).setText(periodo.getNome(this));
        // The header's back arrow acts like the system back.
        findViewById(R.id.btnBackHeader).setOnClickListener(v -> onBackPressed());
    }
}
