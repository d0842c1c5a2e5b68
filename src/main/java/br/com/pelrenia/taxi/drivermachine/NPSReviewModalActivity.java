/*
 * Sends one NPS answer and always reports back to the caller. inicializarView reads the score, and
 * enviar builds the request and hands it to the service. On every outcome, responder returns
 * RESULT_OK with the score. When the service can't start the send, or its reply is missing or
 * unsuccessful, guardarPendente first stores the score and text on taxiObj and marks the action
 * PENDING.
 */
package br.com.pelrenia.taxi.drivermachine;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import br.com.pelrenia.taxi.drivermachine.obj.enumerator.NPSAcaoPendenteEnum;
import br.com.pelrenia.taxi.drivermachine.obj.json.EnviarAvaliacaoNPSObj;
import br.com.pelrenia.taxi.drivermachine.servico.EnviarAvaliacaoNPSService;

/**
 * Takes the NPS score chosen on the activity screen (NPS_DIGITO_SELECIONADO) and an optional
 * justification, and sends them. An answer that can't be delivered is kept as pending, to be
 * resent by the activity screen. Returns DEVE_FECHAR_POPUP_MODAL and the score once answered.
 */
public class NPSReviewModalActivity extends BaseFragmentActivity {

    private int nota;

    @Override
    protected void setContentView() {
        setContentView(R.layout.nps_review_modal);
    }

    @Override
    protected void inicializarView() {
        // -1 when the caller passed no score; that value is then shown and sent as it is.
        nota = getIntent().getIntExtra("NPS_DIGITO_SELECIONADO", -1);
        ((TextView) findViewById(R.id.txtNotaNPS)).setText(getString(R.string.nps_sua_nota, nota));
        findViewById(R.id.btnFecharNPS).setOnClickListener(v -> finish());
        findViewById(R.id.btnEnviarNPS).setOnClickListener(v -> enviar());
    }

    private void enviar() {
        String justificativa = ((EditText) findViewById(R.id.edtJustificativaNPS)).getText().toString().trim();
        // Blank or whitespace-only text is sent as null rather than as an empty string.
        if (justificativa.isEmpty()) {
            justificativa = null;
        }
        final String texto = justificativa;

        EnviarAvaliacaoNPSObj obj = new EnviarAvaliacaoNPSObj();
        obj.setTaxistaId(taxiObj.getTaxistaID());
        obj.setNegado(false);
        obj.setNota(nota);
        obj.setJustificativa(texto);

        EnviarAvaliacaoNPSService service = new EnviarAvaliacaoNPSService(this, (erro, resposta) -> {
            // A failure only queues the answer; the screen still closes with RESULT_OK, so the
            // caller closes its popup either way.
            if (resposta == null || !((EnviarAvaliacaoNPSObj) resposta).isSuccess()) {
                guardarPendente(texto);
            }
            responder();
        });
        // No error is shown to the driver, since a failed answer is kept as pending instead.
        service.setShowErrorMessage(false);
        // false is treated as the request not having gone out, so this branch stores and answers
        // itself instead of the callback doing it.
        if (!service.enviar(obj)) {
            guardarPendente(texto);
            responder();
        }
    }

    private void guardarPendente(String justificativa) {
        taxiObj.setNPSRespostaPendente(this, String.valueOf(nota), justificativa);
        taxiObj.setNPSAcaoPendente(this, NPSAcaoPendenteEnum.PENDING);
    }

    private void responder() {
        Intent data = new Intent();
        data.putExtra("DEVE_FECHAR_POPUP_MODAL", true);
        data.putExtra("NPS_DIGITO_SELECIONADO", nota);
        setResult(RESULT_OK, data);
        finish();
    }
}
