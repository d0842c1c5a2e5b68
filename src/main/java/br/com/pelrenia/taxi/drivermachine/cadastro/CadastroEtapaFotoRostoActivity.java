/*
 * Face-photo step. The button opens the photo picker. onActivityResult saves the picked image
 * under the face-photo type and records its path in the draft. carregarDados then shows the image
 * read from that path and a status line. The action button is rechecked after every successful
 * save.
 */
package br.com.pelrenia.taxi.drivermachine.cadastro;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.obj.enumerator.CadastroEtapaEnum;
import br.com.pelrenia.taxi.drivermachine.obj.telas.CadTaxiObj;
import br.com.pelrenia.taxi.drivermachine.util.ManagerUtil;

/**
 * The driver's face photo, taken or picked; the draft keeps it as soon as it is given.
 */
public class CadastroEtapaFotoRostoActivity extends CadastroBaseActivity {

    /**
     * Request code for the picker; other results reaching onActivityResult are ignored.
     */
    private static final int ESCOLHER_FOTO = 1;

    private ImageView imgFoto;
    private TextView txtSituacao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cadastro_etapa_foto_rosto);
        inicializarView();
        imgFoto = findViewById(R.id.imgFoto);
        txtSituacao = findViewById(R.id.txtSituacao);
        findViewById(R.id.btnFoto).setOnClickListener(v -> startActivityForResult(FotoCadastro.intentEscolherFoto(this), ESCOLHER_FOTO));
        carregarDados();
        atualizarBotao();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ESCOLHER_FOTO && resultCode == RESULT_OK) {
            String path = FotoCadastro.salvar(this, data, CadTaxiObj.getTipoFotoRosto());
            // With a null path, nothing is stored and the screen is left as it was.
            if (path != null) {
                CadTaxiObj.carregar(this).setFotoRosto(this, path);
                carregarDados();
                atualizarBotao();
            }
        }
    }

    @Override
    protected void carregarDados() {
        CadTaxiObj cad = CadTaxiObj.carregar(this);
        // A path that yields no bitmap counts as no local photo, so the status falls back to the
        // sent attachment or to pending.
        BitmapDrawable foto = ManagerUtil.readBitmapDrawableFromFile(cad.getPathFotoRosto(), this);
        imgFoto.setImageDrawable(foto);
        txtSituacao.setText(foto != null ? R.string.foto_tirada : cad.getFotoRostoAnexo() != null ? R.string.foto_enviada : R.string.foto_pendente);
    }

    @Override
    protected void salvarDados() {
        // The photo went to the draft when it was given.
    }

    private void atualizarBotao() {
        // The draft already holds the photo, so no save comes before the check.
        setBtnActionEnabled(!CadastroEtapaEnum.getEtapasIncompletas(this, getObterDadosCadastroJson()).contains(etapaAtual()));
    }

    @Override
    public CadastroEtapaEnum etapaAtual() {
        return CadastroEtapaEnum.ETAPA_FOTO_ROSTO;
    }
}
