/*
 * Shows one radio button per central from the form's data and saves the choice. Each button's tag
 * holds its GrupoBandeira, so the saved central and city ids always come from the same group.
 * onCreate builds the buttons before carregarDados, because carregarDados ticks the stored choice
 * among buttons that must already exist.
 */
package br.com.pelrenia.taxi.drivermachine.cadastro;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.obj.enumerator.CadastroEtapaEnum;
import br.com.pelrenia.taxi.drivermachine.obj.json.ObterDadosCadastroObj.ObterDadosCadastroJson.GrupoBandeira;
import br.com.pelrenia.taxi.drivermachine.obj.telas.CadTaxiObj;

/**
 * The driver picks the central (group) to sign up with, and so its city.
 */
public class CadastroEtapaListaCentraisActivity extends CadastroBaseActivity {

    /**
     * Its buttons are all built in onCreate; no layout button is kept.
     */
    private RadioGroup rgCentrais;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cadastro_etapa_lista_centrais);
        inicializarView();
        rgCentrais = findViewById(R.id.rgCentrais);
        // The tag lets carregarDados and salvarDados read the central back from a button without a
        // separate index.
        for (GrupoBandeira grupo : getObterDadosCadastroJson().getGrupo_bandeiras()) {
            RadioButton opcao = new RadioButton(this);
            opcao.setText(grupo.getNome());
            opcao.setTag(grupo);
            rgCentrais.addView(opcao);
        }
        carregarDados();
        rgCentrais.setOnCheckedChangeListener((grupo, id) -> setBtnActionEnabled(true));
        setBtnActionEnabled(rgCentrais.getCheckedRadioButtonId() != View.NO_ID);
    }

    @Override
    protected void carregarDados() {
        String selecionada = CadTaxiObj.carregar(this).getBandeiraSelecionadaId();
        for (int i = 0; i < rgCentrais.getChildCount(); i++) {
            RadioButton opcao = (RadioButton) rgCentrais.getChildAt(i);
            // Group id 7 becomes "7" and is compared with the stored string. When nothing is
            // stored, equals(null) is false and every button is left unticked.
            opcao.setChecked(String.valueOf(((GrupoBandeira) opcao.getTag()).getId()).equals(selecionada));
        }
    }

    @Override
    protected void salvarDados() {
        // With nothing ticked the id is View.NO_ID, findViewById gives null, and nothing is saved.
        View opcao = rgCentrais.findViewById(rgCentrais.getCheckedRadioButtonId());
        if (opcao != null) {
            GrupoBandeira grupo = (GrupoBandeira) opcao.getTag();
            CadTaxiObj cad = CadTaxiObj.carregar(this);
            cad.setBandeiraSelecionadaId(this, String.valueOf(grupo.getId()));
            cad.setCidadeSelecionadaId(this, String.valueOf(grupo.getCidadeId()));
        }
    }

    @Override
    public CadastroEtapaEnum etapaAtual() {
        return CadastroEtapaEnum.ETAPA_LISTA_CENTRAIS;
    }
}
