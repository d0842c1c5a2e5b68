/*
 * Personal-data step of the sign-up. onCreate finds the fields, attaches format masks, hides
 * optional ones according to the server's form settings, and loads the saved draft before
 * listening for changes. After that, any text edit or sex change calls atualizarBotao. It writes
 * every field back into the CadTaxiObj draft and enables the action once getEtapasIncompletas no
 * longer lists this step. A partly typed date is stored as null.
 */
package br.com.pelrenia.taxi.drivermachine.cadastro;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.obj.enumerator.CadastroEtapaEnum;
import br.com.pelrenia.taxi.drivermachine.obj.enumerator.MaskEnum;
import br.com.pelrenia.taxi.drivermachine.obj.enumerator.SexoEnum;
import br.com.pelrenia.taxi.drivermachine.obj.telas.CadTaxiObj;
import br.com.pelrenia.taxi.drivermachine.textwatchers.BrPhoneNumberFormatterTextWatcher;
import br.com.pelrenia.taxi.drivermachine.textwatchers.MaskWeakEditTextReferenceTextWatcher;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Name, e-mail, phone, CPF, CNPJ (when the form allows it), sex, birth date and Pix key (when the
 * form asks for it). Every edit goes to the draft; the action is enabled once the required ones
 * are filled.
 */
public class CadastroEtapaDadosPessoaisActivity extends CadastroBaseActivity {

    /**
     * Its length, 10, is also the exact length a date must have before it is parsed.
     */
    private static final String FORMATO_DATA = "dd/MM/yyyy";

    private EditText edtNome, edtEmail, edtTelefone, edtCpf, edtCnpj, edtDataNascimento, edtChavePix;
    private RadioButton rbMasculino, rbFeminino;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cadastro_etapa_dados_pessoais);
        inicializarView();
        edtNome = findViewById(R.id.edtNome);
        edtEmail = findViewById(R.id.edtEmail);
        edtTelefone = findViewById(R.id.edtTelefone);
        edtCpf = findViewById(R.id.edtCpf);
        edtCnpj = findViewById(R.id.edtCnpj);
        edtDataNascimento = findViewById(R.id.edtDataNascimento);
        edtChavePix = findViewById(R.id.edtChavePix);
        rbMasculino = findViewById(R.id.rbMasculino);
        rbFeminino = findViewById(R.id.rbFeminino);

        // Each watcher holds its field only weakly, so the watcher alone does not keep the view
        // alive.
        edtTelefone.addTextChangedListener(new BrPhoneNumberFormatterTextWatcher(new WeakReference<>(edtTelefone)));
        edtCpf.addTextChangedListener(new MaskWeakEditTextReferenceTextWatcher(new WeakReference<>(edtCpf), MaskEnum.CPF));
        edtCnpj.addTextChangedListener(new MaskWeakEditTextReferenceTextWatcher(new WeakReference<>(edtCnpj), MaskEnum.CNPJ));
        edtDataNascimento.addTextChangedListener(new MaskWeakEditTextReferenceTextWatcher(new WeakReference<>(edtDataNascimento), MaskEnum.DATA));
        // Hidden fields are still loaded and saved; they are only out of view.
        edtCnpj.setVisibility(getObterDadosCadastroJson().isPermitirCnpjCondutor() ? View.VISIBLE : View.GONE);
        edtChavePix.setVisibility(getObterDadosCadastroJson().isExibirCadastroPix() ? View.VISIBLE : View.GONE);

        // The draft is filled in before edits are followed, so loading does not overwrite it.
        carregarDados();
        // Every field, hidden or not, triggers the same full save and completeness check.
        for (EditText campo : new EditText[]{edtNome, edtEmail, edtTelefone, edtCpf, edtCnpj, edtDataNascimento, edtChavePix}) {
            campo.addTextChangedListener(new AlteracaoTextWatcher(this::atualizarBotao));
        }
        ((RadioGroup) findViewById(R.id.rgSexo)).setOnCheckedChangeListener((grupo, id) -> atualizarBotao());
        // Runs once, so the button reflects the loaded draft before any edit; it also writes the
        // trimmed values back.
        atualizarBotao();
    }

    @Override
    protected void carregarDados() {
        // The masks are already attached, so loaded values pass through them as they are set.
        CadTaxiObj cad = CadTaxiObj.carregar(this);
        edtNome.setText(cad.getNomeCompleto());
        edtEmail.setText(cad.getEmail());
        edtTelefone.setText(cad.getTelefone());
        edtCpf.setText(cad.getCpf());
        edtCnpj.setText(cad.getCnpj());
        edtChavePix.setText(cad.getChavePix());
        // A null date leaves the field as the layout had it.
        if (cad.getDataNascimento() != null) {
            edtDataNascimento.setText(new SimpleDateFormat(FORMATO_DATA, Locale.US).format(cad.getDataNascimento()));
        }
        // A null sex leaves both buttons unchecked.
        rbMasculino.setChecked(cad.getSexo() == SexoEnum.MASCULINO);
        rbFeminino.setChecked(cad.getSexo() == SexoEnum.FEMININO);
    }

    @Override
    protected void salvarDados() {
        // Reloaded on every call, so each save starts from the stored draft rather than from a
        // copy held by the screen.
        CadTaxiObj cad = CadTaxiObj.carregar(this);
        cad.setNomeCompleto(this, texto(edtNome));
        cad.setEmail(this, texto(edtEmail));
        cad.setTelefone(this, texto(edtTelefone));
        cad.setCpf(this, texto(edtCpf));
        cad.setCnpj(this, texto(edtCnpj));
        cad.setChavePix(this, texto(edtChavePix));
        cad.setDataNascimento(this, data(texto(edtDataNascimento)));
        // With neither button checked, null is stored.
        cad.setSexo(this, rbMasculino.isChecked() ? SexoEnum.MASCULINO : rbFeminino.isChecked() ? SexoEnum.FEMININO : null);
    }

    private void atualizarBotao() {
        // Saving first lets the check, which gets only the context and form settings, see the
        // current field values.
        salvarDados();
        setBtnActionEnabled(!CadastroEtapaEnum.getEtapasIncompletas(this, getObterDadosCadastroJson()).contains(etapaAtual()));
    }

    /**
     * The date typed as dd/MM/yyyy; null while it is not a whole, real date.
     */
    private static Date data(String texto) {
        SimpleDateFormat formato = new SimpleDateFormat(FORMATO_DATA, Locale.US);
        // Strict parsing rejects a date such as 31/02/2020 instead of rolling it into March.
        formato.setLenient(false);
        try {
            // The length check keeps partial input out. Without it, "01/02/20" would parse as year
            // 20, and text after a full date would be ignored. Only exactly ten characters are
            // tried.
            return texto.length() == FORMATO_DATA.length() ? formato.parse(texto) : null;
        } catch (ParseException e) {
            return null;
        }
    }

    private static String texto(EditText campo) {
        // Trimmed, so spaces alone count as empty.
        return campo.getText().toString().trim();
    }

    @Override
    public CadastroEtapaEnum etapaAtual() {
        return CadastroEtapaEnum.ETAPA_DADOS_PESSOAIS;
    }
}
