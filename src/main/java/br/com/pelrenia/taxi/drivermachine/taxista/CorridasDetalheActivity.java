/*
 * Shows one ride through an AceiteFragment built from the CorridaBaseJson in the launching Intent.
 * Accepting hands the id to SolicitacaoSetupObj.aceitar and rejecting adds it to
 * RejeitarListSetupObj; either one closes the screen. A later Intent carrying EXTRA_SOLICITACAO_ID
 * replaces the card with the not-available message.
 */
package br.com.pelrenia.taxi.drivermachine.taxista;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import br.com.pelrenia.taxi.drivermachine.BaseFragmentActivity;
import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.obj.json.CorridaBaseJson;
import br.com.pelrenia.taxi.drivermachine.obj.shared.RejeitarListSetupObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.pelrenia.taxi.drivermachine.taxista.ui.aceite.AceiteFragment;

/**
 * The details of a ride of the lists, with the accept card's content and actions. A pending ride
 * that left its list shows only that it is no longer available.
 */
public class CorridasDetalheActivity extends BaseFragmentActivity {

    public static final String EXTRA_TIPO = "br.com.pelrenia.drivermachine.tipo.corridas";
    public static final String EXTRA_SOLICITACAO_ID = "br.com.pelrenia.drivermachine.tipo.corridas.solicitacaoId";

    @Override
    protected void setContentView() {
        setContentView(R.layout.corridas_detalhe);
        // The ride travels under Intent.EXTRA_INTENT; without it the frame stays empty.
        CorridaBaseJson corrida = (CorridaBaseJson) getIntent().getSerializableExtra(Intent.EXTRA_INTENT);
        // After recreation the fragment manager already holds the restored fragment, so a second
        // one is not added.
        if (corrida != null && getSupportFragmentManager().findFragmentById(R.id.fragment_frame) == null) {
            // EXTRA_TIPO defaults to 0 when absent.
            AceiteFragment fragment = AceiteFragment.newInstance(getIntent().getIntExtra(EXTRA_TIPO, 0), corrida, false);
            // Only the ride id is used; the other two values the fragment reports are ignored
            // here.
            fragment.setOnAceitarCallback((solicitacaoId, chamadoEmbarque, aviso) -> {
                SolicitacaoSetupObj.carregar(this).aceitar(this, solicitacaoId);
                finish();
            });
            fragment.setOnRejeitarCallback(solicitacaoId -> {
                RejeitarListSetupObj.getInstance().adicionar(solicitacaoId);
                finish();
            });
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_frame, fragment).commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String solicitacaoId = intent.getStringExtra(EXTRA_SOLICITACAO_ID);
        // Any id shows the message, formatted into corridaNaoDisponivel; getIntent() still returns
        // the first Intent, because setIntent is not called.
        if (solicitacaoId != null) {
            findViewById(R.id.fragment_frame).setVisibility(View.GONE);
            TextView txtMensagem = findViewById(R.id.txtMensagem);
            txtMensagem.setText(getString(R.string.corridaNaoDisponivel, solicitacaoId));
            txtMensagem.setVisibility(View.VISIBLE);
        }
    }
}
