/*
 * Address step. The fields load from the CadTaxiObj draft; after that, every edit or UF choice
 * saves all of them back and rechecks completeness. The UF spinner is filled only when the UF list
 * arrives; until then, the UF read from the draft is used. Choosing a UF, by hand or from a CEP
 * left untouched for a second, loads that UF's cities into the city suggestions. Once those cities
 * are known, the save can match the typed city to its id.
 */
package br.com.pelrenia.taxi.drivermachine.cadastro;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.obj.enumerator.CadastroEtapaEnum;
import br.com.pelrenia.taxi.drivermachine.obj.enumerator.MaskEnum;
import br.com.pelrenia.taxi.drivermachine.obj.json.CidadeObj;
import br.com.pelrenia.taxi.drivermachine.obj.telas.CadTaxiObj;
import br.com.pelrenia.taxi.drivermachine.textwatchers.DoActionAfterStopTypingTextWatcher;
import br.com.pelrenia.taxi.drivermachine.textwatchers.MaskWeakEditTextReferenceTextWatcher;
import br.com.pelrenia.taxi.drivermachine.util.EnderecoUtil;
import br.com.pelrenia.taxi.drivermachine.util.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * CEP, street, number, complement, district, UF and city. A whole CEP typed picks its UF; the UF
 * list comes from UFService and each UF's cities from CidadeService. A city typed that is not in
 * the list is sent by name.
 */
public class CadastroEtapaEnderecoActivity extends CadastroBaseActivity {

    /**
     * One second without typing before the CEP is looked up.
     */
    private static final long ESPERA_CEP_MS = 1000;

    private EditText edtCep, edtEndereco, edtNumero, edtComplemento, edtBairro;
    private AutoCompleteTextView edtCidade;
    private Spinner spnUf;
    /**
     * The draft's UF, kept because the spinner has no items to select when the draft is loaded.
     */
    private String ufCarregada;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cadastro_etapa_endereco);
        inicializarView();
        edtCep = findViewById(R.id.edtCep);
        edtEndereco = findViewById(R.id.edtEndereco);
        edtNumero = findViewById(R.id.edtNumero);
        edtComplemento = findViewById(R.id.edtComplemento);
        edtBairro = findViewById(R.id.edtBairro);
        edtCidade = findViewById(R.id.edtCidade);
        spnUf = findViewById(R.id.spnUf);

        edtCep.addTextChangedListener(new MaskWeakEditTextReferenceTextWatcher(new WeakReference<>(edtCep), MaskEnum.CEP));
        edtCep.addTextChangedListener(new DoActionAfterStopTypingTextWatcher(new WeakReference<>(edtCep), ESPERA_CEP_MS, this::buscarCep));

        // Loaded before the change watchers are attached, so filling the fields does not trigger
        // saves.
        carregarDados();
        for (EditText campo : new EditText[]{edtCep, edtEndereco, edtNumero, edtComplemento, edtBairro, edtCidade}) {
            campo.addTextChangedListener(new AlteracaoTextWatcher(this::atualizarBotao));
        }
        // The listener also fires on selections made in code, so a UF picked from a CEP reloads
        // the cities through here as well.
        spnUf.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                carregarCidades();
                atualizarBotao();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The callback only fills the spinner; its message and response are not used.
        EnderecoUtil.setListaUFs(this, false, (msg, resposta) -> preencherUfs());
        atualizarBotao();
    }

    @Override
    protected void carregarDados() {
        CadTaxiObj cad = CadTaxiObj.carregar(this);
        edtCep.setText(cad.getCep());
        edtEndereco.setText(cad.getEndereco());
        edtNumero.setText(cad.getNumero_endereco());
        edtComplemento.setText(cad.getComplemento());
        edtBairro.setText(cad.getBairro());
        edtCidade.setText(cad.getCidade());
        ufCarregada = cad.getUf();
    }

    @Override
    protected void salvarDados() {
        CadTaxiObj cad = CadTaxiObj.carregar(this);
        cad.setCep(this, texto(edtCep));
        cad.setEndereco(this, texto(edtEndereco));
        cad.setNumero_endereco(this, texto(edtNumero));
        cad.setComplemento(this, texto(edtComplemento));
        cad.setBairro(this, texto(edtBairro));
        String uf = ufSelecionada();
        cad.setUf(this, uf);
        cad.setCidade(this, texto(edtCidade));

        // The city id is known only once the UF's cities have come.
        CidadeObj.CidadeJson[] cidades = uf == null ? null : EnderecoUtil.getCidadesFromUF(uf);
        if (cidades != null) {
            String cidadeId = null;
            // Names are compared ignoring case. With no match the id is cleared to null; if two
            // names match, the last one wins.
            for (CidadeObj.CidadeJson cidade : cidades) {
                if (cidade.getNome_cidade().equalsIgnoreCase(texto(edtCidade))) {
                    cidadeId = cidade.getId();
                }
            }
            cad.setCidade_id(this, cidadeId);
        }
    }

    private void atualizarBotao() {
        salvarDados();
        setBtnActionEnabled(!CadastroEtapaEnum.getEtapasIncompletas(this, getObterDadosCadastroJson()).contains(etapaAtual()));
    }

    private void preencherUfs() {
        List<String> ufs = new ArrayList<>();
        // The empty first entry means no UF chosen; ufSelecionada maps it to null, and
        // selecionarUf skips it.
        ufs.add("");
        ufs.addAll(Arrays.asList(EnderecoUtil.getStringArrayUFs()));
        spnUf.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, ufs));
        // Reselects the draft's UF, now that there are items to select.
        selecionarUf(ufCarregada);
    }

    private void buscarCep(String cep) {
        String uf = EnderecoUtil.getUFByCEP(cep);
        // A CEP typed before the UF list arrives changes nothing, and the UF is left to the draft
        // or to the driver.
        if (!Util.ehVazio(uf) && spnUf.getAdapter() != null) {
            selecionarUf(uf);
            atualizarBotao();
        }
    }

    private void selecionarUf(String sigla) {
        // Starts at 1 to skip the empty entry. An item matches when it begins with the code and a
        // space: "SP" picks an item starting with "SP ". A null code matches nothing, and without
        // a match the selection stays as it was.
        for (int i = 1; i < spnUf.getAdapter().getCount(); i++) {
            if (((String) spnUf.getAdapter().getItem(i)).startsWith(sigla + " ")) {
                spnUf.setSelection(i);
            }
        }
        // Cities load for the current selection even when nothing matched.
        carregarCidades();
    }

    /**
     * The UF chosen; before the list came, the one in the draft.
     */
    private String ufSelecionada() {
        if (spnUf.getAdapter() == null) {
            return ufCarregada;
        }
        String item = (String) spnUf.getSelectedItem();
        // The item's first two characters are the UF code, matching the prefix that selecionarUf
        // looks for.
        return Util.ehVazio(item) ? null : item.substring(0, 2);
    }

    private void carregarCidades() {
        String uf = ufSelecionada();
        // A null return from setCidadesFromUF is treated as the cities being at hand already, so
        // the list is filled at once; otherwise the callback fills it later.
        if (uf != null && EnderecoUtil.setCidadesFromUF(this, uf, (msg, resposta) -> preencherCidades(uf)) == null) {
            preencherCidades(uf);
        }
    }

    private void preencherCidades(String uf) {
        List<String> nomes = new ArrayList<>();
        CidadeObj.CidadeJson[] cidades = EnderecoUtil.getCidadesFromUF(uf);
        if (cidades != null) {
            for (CidadeObj.CidadeJson cidade : cidades) {
                nomes.add(cidade.getNome_cidade());
            }
        }
        // A new adapter each time replaces the previous UF's suggestions; with no cities known, it
        // is empty.
        edtCidade.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, nomes));
    }

    private static String texto(EditText campo) {
        return campo.getText().toString().trim();
    }

    @Override
    public CadastroEtapaEnum etapaAtual() {
        return CadastroEtapaEnum.ETAPA_ENDERECO;
    }
}
