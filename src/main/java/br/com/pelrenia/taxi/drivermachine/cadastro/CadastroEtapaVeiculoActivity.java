/*
 * Holds the vehicle step: one list for the vehicle type, one for the colour, and text fields for
 * plate, model, year and CNH. Any change saves everything through salvarDados, then turns the
 * action button on only once getEtapasIncompletas stops listing this step. Whether the step is
 * complete is therefore always judged from the stored values, not from the fields on screen.
 */
package br.com.pelrenia.taxi.drivermachine.cadastro;

import android.os.Bundle;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.pelrenia.taxi.drivermachine.CorSelectorItemRecyclerViewAdapter;
import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.obj.enumerator.CadastroEtapaEnum;
import br.com.pelrenia.taxi.drivermachine.obj.json.ObterDadosCadastroObj.ObterDadosCadastroJson.Cor;
import br.com.pelrenia.taxi.drivermachine.obj.json.ObterDadosCadastroObj.ObterDadosCadastroJson.Veiculo;
import br.com.pelrenia.taxi.drivermachine.obj.optionselectorobjs.CorOptionSelectorItem;
import br.com.pelrenia.taxi.drivermachine.obj.optionselectorobjs.VeiculoOptionSelectorItem;
import br.com.pelrenia.taxi.drivermachine.obj.telas.CadTaxiObj;

import java.util.ArrayList;
import java.util.List;

/**
 * Vehicle type and colour from the form's lists, plate, model, year and driving licence (CNH).
 */
public class CadastroEtapaVeiculoActivity extends CadastroBaseActivity {

    private EditText edtPlaca, edtModelo, edtAno, edtCnh;
    /**
     * The type's id as held by CadTaxiObj; a list tap replaces it.
     */
    private int tipoSelecionado;
    /**
     * Stored as the colour option's title, which carregarDados later compares with each colour's
     * name to restore the tick.
     */
    private String corSelecionada;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cadastro_etapa_veiculo);
        inicializarView();
        edtPlaca = findViewById(R.id.edtPlaca);
        edtModelo = findViewById(R.id.edtModelo);
        edtAno = findViewById(R.id.edtAno);
        edtCnh = findViewById(R.id.edtCnh);

        // Values are loaded before the watchers are attached, so filling the fields does not
        // trigger a save for every field.
        carregarDados();
        for (EditText campo : new EditText[]{edtPlaca, edtModelo, edtAno, edtCnh}) {
            campo.addTextChangedListener(new AlteracaoTextWatcher(this::atualizarBotao));
        }
        // Sets the initial button state; this also saves the loaded values back unchanged.
        atualizarBotao();
    }

    @Override
    protected void carregarDados() {
        CadTaxiObj cad = CadTaxiObj.carregar(this);
        tipoSelecionado = cad.getVeiculo_tipo_id();
        corSelecionada = cad.getCorVeiculo();
        edtPlaca.setText(cad.getPlaca());
        edtModelo.setText(cad.getModelo());
        edtAno.setText(cad.getAnoModelo());
        edtCnh.setText(cad.getNumero_cnh());

        List<VeiculoOptionSelectorItem> tipos = new ArrayList<>();
        for (Veiculo veiculo : getObterDadosCadastroJson().getVeiculos()) {
            VeiculoOptionSelectorItem item = new VeiculoOptionSelectorItem(veiculo);
            // Only the type whose id equals the stored one starts ticked; an unknown id ticks
            // none.
            item.setSelected(veiculo.getId() == tipoSelecionado);
            tipos.add(item);
        }
        RecyclerView rvTipos = findViewById(R.id.rvTipos);
        rvTipos.setLayoutManager(new LinearLayoutManager(this));
        // The header is reloaded because the number of steps depends on the documents of the type.
        rvTipos.setAdapter(new CadastroVeiculoItemRecyclerViewAdapter(tipos, (item, posicao) -> {
            tipoSelecionado = ((VeiculoOptionSelectorItem) item).getVeiculo().getId();
            atualizarBotao();
        }, this::loadHeader));

        List<CorOptionSelectorItem> cores = new ArrayList<>();
        for (Cor cor : getObterDadosCadastroJson().getVeiculos_cores()) {
            CorOptionSelectorItem item = new CorOptionSelectorItem(cor);
            // A null stored colour matches no name, so no colour starts ticked.
            item.setSelected(cor.getNome().equals(corSelecionada));
            cores.add(item);
        }
        RecyclerView rvCores = findViewById(R.id.rvCores);
        rvCores.setLayoutManager(new LinearLayoutManager(this));
        rvCores.setAdapter(new CorSelectorItemRecyclerViewAdapter(cores, (item, posicao) -> {
            // The title is kept, not the Cor object, because salvarDados stores a string.
            corSelecionada = item.getOptionTitle();
            atualizarBotao();
        }));
    }

    @Override
    protected void salvarDados() {
        CadTaxiObj cad = CadTaxiObj.carregar(this);
        cad.setVeiculo_tipo_id(this, tipoSelecionado);
        cad.setCorVeiculo(this, corSelecionada);
        cad.setPlaca(this, texto(edtPlaca));
        cad.setModelo(this, texto(edtModelo));
        cad.setAnoModelo(this, texto(edtAno));
        cad.setNumero_cnh(this, texto(edtCnh));
    }

    /**
     * Saving comes first because getEtapasIncompletas reads CadTaxiObj, not the fields on screen.
     */
    private void atualizarBotao() {
        salvarDados();
        setBtnActionEnabled(!CadastroEtapaEnum.getEtapasIncompletas(this, getObterDadosCadastroJson()).contains(etapaAtual()));
    }

    /**
     * Leading and trailing spaces are removed before saving, so "  ABC1234 " is stored as
     * "ABC1234" and a field holding only spaces saves as empty.
     */
    private static String texto(EditText campo) {
        return campo.getText().toString().trim();
    }

    @Override
    public CadastroEtapaEnum etapaAtual() {
        return CadastroEtapaEnum.ETAPA_VEICULO;
    }
}
