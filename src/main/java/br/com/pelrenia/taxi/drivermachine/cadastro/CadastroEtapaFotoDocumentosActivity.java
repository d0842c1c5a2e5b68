/*
 * Documents step. carregarDados rebuilds one row per document the form returns for the chosen
 * vehicle, showing whether a local photo exists, one was already sent, or there is none. A tap
 * opens the photo picker with the row's index as the request code. onActivityResult saves the
 * picked photo under that document's type, stores its path in the draft, and redraws the rows and
 * the action button.
 */
package br.com.pelrenia.taxi.drivermachine.cadastro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.obj.enumerator.CadastroEtapaEnum;
import br.com.pelrenia.taxi.drivermachine.obj.json.ObterDadosCadastroObj.ObterDadosCadastroJson.Documento;
import br.com.pelrenia.taxi.drivermachine.obj.telas.CadTaxiObj;
import br.com.pelrenia.taxi.drivermachine.util.Util;

/**
 * A photo of each document the chosen vehicle type needs: tapping a document asks for its photo,
 * which the draft keeps as soon as it is given.
 */
public class CadastroEtapaFotoDocumentosActivity extends CadastroBaseActivity {

    private LinearLayout layDocumentos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cadastro_etapa_foto_documentos);
        inicializarView();
        layDocumentos = findViewById(R.id.layDocumentos);
        carregarDados();
        atualizarBotao();
    }

    /**
     * The request code is the document's position in the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Documento[] documentos = getObterDadosCadastroJson().getDocumentosPorVeiculo(this);
        // Only codes below the current list length are used; any other result is ignored.
        if (resultCode == RESULT_OK && requestCode < documentos.length) {
            String path = FotoCadastro.salvar(this, data, documentos[requestCode].getTipo());
            // With a null path, the draft and the rows stay as they were.
            if (path != null) {
                CadTaxiObj.carregar(this).putFoto(this, documentos[requestCode].getTipo(), path);
                carregarDados();
                atualizarBotao();
            }
        }
    }

    @Override
    protected void carregarDados() {
        CadTaxiObj cad = CadTaxiObj.carregar(this);
        Documento[] documentos = getObterDadosCadastroJson().getDocumentosPorVeiculo(this);
        // Rows are removed first, so each reload shows each document once.
        layDocumentos.removeAllViews();
        for (int i = 0; i < documentos.length; i++) {
            // The status goes by precedence: a photo taken here first, then an attachment already
            // sent, otherwise pending.
            String tipo = documentos[i].getTipo();
            View linha = getLayoutInflater().inflate(R.layout.item_cadastro_linha, layDocumentos, false);
            ((TextView) linha.findViewById(R.id.txtTitulo)).setText(documentos[i].getNome());
            ((TextView) linha.findViewById(R.id.txtSituacao)).setText(!Util.ehVazio(cad.getPathFoto(tipo)) ? R.string.foto_tirada
                    : cad.getFotoAnexoDocumento(tipo) != null ? R.string.foto_enviada : R.string.foto_pendente);
            // Copied to an effectively final local so the lambda can capture it; it ties the row
            // to its request code.
            int indice = i;
            linha.setOnClickListener(v -> startActivityForResult(FotoCadastro.intentEscolherFoto(this), indice));
            layDocumentos.addView(linha);
        }
    }

    @Override
    protected void salvarDados() {
        // Each photo went to the draft when it was given.
    }

    private void atualizarBotao() {
        // No save comes before the check, since photos are written to the draft as they arrive.
        setBtnActionEnabled(!CadastroEtapaEnum.getEtapasIncompletas(this, getObterDadosCadastroJson()).contains(etapaAtual()));
    }

    @Override
    public CadastroEtapaEnum etapaAtual() {
        return CadastroEtapaEnum.ETAPA_FOTO_DOCUMENTOS;
    }
}
