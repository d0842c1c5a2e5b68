/*
 * Shows a full-screen error built only from string resource ids passed as intent extras.
 * irParaTela packs the ids and flags, onCreate reads them into the views, and onBackPressed reads
 * the back-blocking flag again on every press.
 */
package br.com.pelrenia.taxi.drivermachine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Full-screen error: the screen's title, the error's title and its description. The close button
 * is shown when asked; back can be blocked so that only that button leaves.
 */
public class MensagemErroModalActivity extends BaseActivity {

    private static final String TITULO_TELA = "TITULO_TELA";
    private static final String TITULO = "TITULO";
    private static final String DESCRICAO = "DESCRICAO";
    private static final String EXIBIR_FECHAR = "EXIBIR_FECHAR";
    private static final String BLOQUEAR_VOLTAR = "BLOQUEAR_VOLTAR";

    public static void irParaTela(Context ctx, int tituloTelaResId, int tituloResId, int descricaoResId, boolean exibirFechar, boolean bloquearVoltar) {
        Intent intent = new Intent(ctx, MensagemErroModalActivity.class)
                .putExtra(TITULO_TELA, tituloTelaResId)
                .putExtra(TITULO, tituloResId)
                .putExtra(DESCRICAO, descricaoResId)
                .putExtra(EXIBIR_FECHAR, exibirFechar)
                .putExtra(BLOQUEAR_VOLTAR, bloquearVoltar);
        // Starting an activity from a non-Activity context, such as a service or the application,
        // needs a new task, so the flag is added only then.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mensagem_erro_modal);
        ((TextView) findViewById(R.id.txtTituloTela)).setText(getIntent().getIntExtra(TITULO_TELA, 0));
        ((TextView) findViewById(R.id.txtTitulo)).setText(getIntent().getIntExtra(TITULO, 0));
        ((TextView) findViewById(R.id.txtDescricao)).setText(getIntent().getIntExtra(DESCRICAO, 0));
        View btnFechar = findViewById(R.id.btnFechar);
        // A missing extra shows the button. With the button hidden and back blocked, this class
        // offers no way to leave the screen.
        btnFechar.setVisibility(getIntent().getBooleanExtra(EXIBIR_FECHAR, true) ? View.VISIBLE : View.GONE);
        btnFechar.setOnClickListener(v -> finish());
    }

    @Override
    public void onBackPressed() {
        // A missing flag lets back work as usual.
        if (!getIntent().getBooleanExtra(BLOQUEAR_VOLTAR, false)) {
            super.onBackPressed();
        }
    }
}
