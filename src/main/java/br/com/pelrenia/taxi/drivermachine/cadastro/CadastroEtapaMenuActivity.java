/*
 * Lists the registration steps as rows with a pending or complete label, and leaves the action
 * button off while any step is incomplete. Tapping a row opens that step. Every onResume rebuilds
 * the rows and recomputes the button, so a step edited elsewhere shows its new state on return.
 */
package br.com.pelrenia.taxi.drivermachine.cadastro;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.obj.enumerator.CadastroEtapaEnum;

import java.util.List;

/**
 * The confirmation step: each registration step with whether it is complete, reopening it on a
 * tap. A new sign-up is finished here once no step is incomplete; an edit starts here.
 */
public class CadastroEtapaMenuActivity extends CadastroBaseActivity {

    private LinearLayout layEtapas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cadastro_etapa_menu);
        inicializarView();
        layEtapas = findViewById(R.id.layEtapas);
    }

    @Override
    protected void onResume() {
        // Runs on each return from a step, so its labels and the button follow what that step
        // saved.
        super.onResume();
        carregarDados();
        setBtnActionEnabled(CadastroEtapaEnum.getEtapasIncompletas(this, getObterDadosCadastroJson()).isEmpty());
    }

    @Override
    protected void carregarDados() {
        List<CadastroEtapaEnum> incompletas = CadastroEtapaEnum.getEtapasIncompletas(this, getObterDadosCadastroJson());
        // The rows are rebuilt from scratch; without this, each onResume would add a second set.
        layEtapas.removeAllViews();
        for (CadastroEtapaEnum etapa : CadastroEtapaEnum.getEtapasRegistro()) {
            // The documents-photo step has no row when the selected category has no documents to
            // send.
            if (etapa == CadastroEtapaEnum.ETAPA_FOTO_DOCUMENTOS && !getObterDadosCadastroJson().existemDocumentosParaCategoriaSelecionada(this)) {
                continue;
            }
            View linha = getLayoutInflater().inflate(R.layout.item_cadastro_linha, layEtapas, false);
            ((TextView) linha.findViewById(R.id.txtTitulo)).setText(etapa.getTitulo(this));
            ((TextView) linha.findViewById(R.id.txtSituacao)).setText(incompletas.contains(etapa) ? R.string.etapa_pendente : R.string.etapa_concluida);
            linha.setOnClickListener(v -> {
                // The slide animation only plays when irParaEtapa reports that it opened the step.
                if (irParaEtapa(etapa, true)) {
                    overridePendingTransition(R.anim.anim_slide_left, R.anim.anim_slide_exit_left);
                }
            });
            layEtapas.addView(linha);
        }
    }

    @Override
    protected void salvarDados() {
        // Nothing is typed here.
    }

    @Override
    public CadastroEtapaEnum etapaAtual() {
        return CadastroEtapaEnum.ETAPA_CONFIRMACAO;
    }
}
