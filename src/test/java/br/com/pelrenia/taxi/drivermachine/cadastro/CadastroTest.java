/*
 * Drives the sign-up screens end to end under Robolectric against the local server from Apoio. It
 * clicks through each activity and follows the intents they start. proxima ties the steps
 * together: it waits for the origin's next started intent, checks the target class and builds that
 * activity from the intent, so each step gets the extras Android would pass. Tests then read the
 * server's dados JSON to see what was saved or received. Each test begins with fresh process
 * state, a cleared draft singleton and a new server, and stops that server afterwards.
 */
package br.com.pelrenia.taxi.drivermachine.cadastro;

import static br.com.pelrenia.taxi.drivermachine.Apoio.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import br.com.pelrenia.taxi.drivermachine.Apoio;
import br.com.pelrenia.taxi.drivermachine.MensagemErroModalActivity;
import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.obj.GCM.FotosPendentesCadastroService;
import br.com.pelrenia.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.pelrenia.taxi.drivermachine.obj.telas.CadTaxiObj;
import br.com.pelrenia.taxi.drivermachine.servidor.ServidorStandIn;
import br.com.pelrenia.taxi.drivermachine.taxista.ConfiguracaoTaxistaActivity;
import br.com.pelrenia.taxi.drivermachine.taxista.LoginTaxistaActivity;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CadastroTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Started before each test and stopped after it. Its dados object holds both the data the
     * server answers with and what the app sent.
     */
    private ServidorStandIn servidor;

    @Before
    public void iniciar() throws Exception {
        Apoio.novoProcesso();
        // Clears the draft singleton so a draft from an earlier test cannot carry into this one.
        Apoio.limparSingleton(CadTaxiObj.class, "instance");
        servidor = Apoio.iniciarServidor(ctx);
    }

    @After
    public void parar() throws Exception {
        servidor.parar();
    }

    /** The screen the origin opened (waiting for it), set up as Android would. */
    private <T extends Activity> T proxima(Activity origem, Class<T> classe) throws Exception {
        // Waits because a screen may start the next one only after asynchronous server work. peek
        // leaves the intent queued so the next line can take it.
        esperar(() -> shadowOf(origem).peekNextStartedActivity() != null);
        // Taking the intent off the queue means a later call sees the following start, not this
        // one again.
        Intent intent = shadowOf(origem).getNextStartedActivity();
        assertEquals(classe.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the views and listeners are ready to receive
        // clicks.
        return Robolectric.buildActivity(classe, intent).setup().get();
    }

    private static Button acao(Activity tela) {
        // Every step uses this same id for its main forward button, which is why one helper serves
        // all screens.
        return tela.findViewById(R.id.btnContinuar);
    }

    private static void digitar(Activity tela, int id, String texto) {
        ((EditText) tela.findViewById(id)).setText(texto);
    }

    private static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    private static Bitmap imagem() {
        // An 8 by 8 ARGB bitmap, enough for the screens to accept as a picture in these tests.
        return Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
    }

    /** The picker's answer: the camera's bitmap. */
    private static void darFoto(Activity tela) {
        // The camera's answer carries the bitmap in the "data" extra.
        darFoto(tela, new Intent().putExtra("data", imagem()));
    }

    private static void darFoto(Activity tela, Intent resultado) {
        // Takes the picker intent the screen started and answers it with RESULT_OK. This runs the
        // screen's result handling as if the user had picked a photo.
        Intent pedido = shadowOf(tela).getNextStartedActivity();
        shadowOf(tela).receiveResult(pedido, Activity.RESULT_OK, resultado);
    }

    /**
     * Goes from login through the central list, choosing the first central, to the personal data
     * step. The draft and form data load along the way, so other tests call it for that setup
     * alone.
     */
    private CadastroEtapaDadosPessoaisActivity abrirCadastro() throws Exception {
        LoginTaxistaActivity login = Robolectric.buildActivity(LoginTaxistaActivity.class).setup().get();
        login.findViewById(R.id.btnCadastrar).performClick();
        CadastroEtapaListaCentraisActivity centrais = proxima(login, CadastroEtapaListaCentraisActivity.class);
        ((RadioGroup) centrais.findViewById(R.id.rgCentrais)).getChildAt(0).performClick();
        acao(centrais).performClick();
        return proxima(centrais, CadastroEtapaDadosPessoaisActivity.class);
    }

    @Test
    public void cadastroPeloLogin() throws Exception {
        CadastroEtapaDadosPessoaisActivity dados = abrirCadastro();
        assertEquals("Etapa 1 de 5", texto(dados, R.id.txtCurrentStep));
        digitar(dados, R.id.edtEmail, "ana@exemplo.com.br");
        digitar(dados, R.id.edtTelefone, "51991234567");
        digitar(dados, R.id.edtCpf, "98765432100");
        digitar(dados, R.id.edtDataNascimento, "15031990");
        dados.findViewById(R.id.rbFeminino).performClick();
        // Every field except the name is filled, and the button stays disabled, so the name is
        // required.
        assertFalse(acao(dados).isEnabled());
        digitar(dados, R.id.edtNome, "Ana Pereira");
        // The watchers format while typing: eleven phone digits become area code, five digits and
        // four, and the CPF gets its dots and dash.
        assertEquals("(51) 99123-4567", texto(dados, R.id.edtTelefone));
        assertEquals("987.654.321-00", texto(dados, R.id.edtCpf));
        acao(dados).performClick();

        CadastroEtapaEnderecoActivity endereco = proxima(dados, CadastroEtapaEnderecoActivity.class);
        Spinner ufs = endereco.findViewById(R.id.spnUf);
        // The state list loads asynchronously. The CEP lookup can select a state only once the
        // spinner has an adapter.
        esperar(() -> ufs.getAdapter() != null);
        // The CEP is typed with its field focused, as a user would. The lookup that follows
        // selects the state.
        endereco.findViewById(R.id.edtCep).requestFocus();
        digitar(endereco, R.id.edtCep, "90010000");
        esperar(() -> "RS - Rio Grande do Sul".equals(ufs.getSelectedItem()));
        TextView cidade = endereco.findViewById(R.id.edtCidade);
        // Waits for the state's city suggestions, two in the server data, before the city is
        // typed.
        esperar(() -> ((AutoCompleteTextView) cidade).getAdapter().getCount() == 2);
        digitar(endereco, R.id.edtCidade, "Porto Alegre");
        digitar(endereco, R.id.edtEndereco, "Rua da Praia");
        digitar(endereco, R.id.edtNumero, "10");
        digitar(endereco, R.id.edtBairro, "Centro");
        acao(endereco).performClick();

        CadastroEtapaVeiculoActivity veiculo = proxima(endereco, CadastroEtapaVeiculoActivity.class);
        // Runs the main thread's posted work so the type and colour lists have laid out their rows
        // before their holders are fetched.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) veiculo.findViewById(R.id.rvTipos)).findViewHolderForAdapterPosition(0).itemView.performClick();
        View prata = ((RecyclerView) veiculo.findViewById(R.id.rvCores)).findViewHolderForAdapterPosition(1).itemView;
        // The colour row at index 1 is tinted silver through SRC_ATOP on its image's background.
        assertEquals(new PorterDuffColorFilter(0xFFC0C0C0, PorterDuff.Mode.SRC_ATOP), prata.findViewById(R.id.imgItem).getBackground().getColorFilter());
        prata.performClick();
        digitar(veiculo, R.id.edtPlaca, "XYZ9A87");
        digitar(veiculo, R.id.edtModelo, "Onix");
        digitar(veiculo, R.id.edtAno, "2022");
        digitar(veiculo, R.id.edtCnh, "98765432100");
        acao(veiculo).performClick();

        CadastroEtapaFotoRostoActivity rosto = proxima(veiculo, CadastroEtapaFotoRostoActivity.class);
        rosto.findViewById(R.id.btnFoto).performClick();
        darFoto(rosto);
        acao(rosto).performClick();

        CadastroEtapaFotoDocumentosActivity documentos = proxima(rosto, CadastroEtapaFotoDocumentosActivity.class);
        // The gallery's answer: a file.
        File arquivo = new File(ctx.getFilesDir(), "galeria.jpg");
        // The gallery path answers with a file URI instead of a bitmap, so a real JPEG is written
        // for the screen to read.
        try (FileOutputStream saida = new FileOutputStream(arquivo)) {
            imagem().compress(Bitmap.CompressFormat.JPEG, 90, saida);
        }
        // The chosen vehicle has two documents in the server's form. Each row opens the picker and
        // receives the same file.
        for (int i = 0; i < 2; i++) {
            ((ViewGroup) documentos.findViewById(R.id.layDocumentos)).getChildAt(i).performClick();
            darFoto(documentos, new Intent().setData(Uri.fromFile(arquivo)));
        }
        acao(documentos).performClick();

        CadastroEtapaMenuActivity menu = proxima(documentos, CadastroEtapaMenuActivity.class);
        // All steps are complete, so the confirmation's send button is enabled.
        assertTrue(acao(menu).isEnabled());
        // The host's part: the upload service the screen binds to.
        FotosPendentesCadastroService servico = Robolectric.setupService(FotosPendentesCadastroService.class);
        // The menu's bindService call is answered with this service's binder, so sending can hand
        // the queued photos to the service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(ctx, FotosPendentesCadastroService.class), servico.onBind(null));
        acao(menu).performClick();

        CadastroEtapaAgradecimentoActivity fim = proxima(menu, CadastroEtapaAgradecimentoActivity.class);
        // The new driver is the third entry of the server's list.
        JsonObject novo = servidor.dados.getAsJsonArray("taxistas").get(2).getAsJsonObject();
        assertEquals("ana@exemplo.com.br", novo.get("email").getAsString());
        JsonObject cadastro = servidor.dados.getAsJsonObject("cadastros").getAsJsonObject(novo.get("id").getAsString());
        assertEquals("(51) 99123-4567", cadastro.get("telefone").getAsString());
        assertEquals("987.654.321-00", cadastro.get("cpf").getAsString());
        // The city is saved as its id, the one the server data gives for the city chosen.
        assertEquals("4314902", cadastro.getAsJsonObject("cidade").get("id").getAsString());
        assertTrue(cadastro.has("foto_rosto"));
        // Both photo kinds reached the record, so the bound service uploaded the queue before the
        // thanks screen.
        assertEquals(2, cadastro.getAsJsonObject("foto_documentos").size());

        fim.findViewById(R.id.btnFechar).performClick();
        assertEquals(LoginTaxistaActivity.class.getName(), shadowOf(fim).getNextStartedActivity().getComponent().getClassName());
        // Closing returns to login and leaves the draft empty.
        assertTrue(CadTaxiObj.carregar(ctx).isEmpty(ctx));
    }

    /**
     * Clicks a button on the latest AlertDialog, then runs the main looper so the click's posted
     * effects happen before the test asserts.
     */
    private static void responderDialogo(int botao) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(botao).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void voltarDaConfirmacaoGuardaOuDescartaORascunho() throws Exception {
        CadastroEtapaDadosPessoaisActivity dados = abrirCadastro();
        digitar(dados, R.id.edtNome, "Ana Pereira");
        // As the documents step opens it.
        CadastroEtapaMenuActivity menu = Robolectric.buildActivity(CadastroEtapaMenuActivity.class).setup().get();
        // The draft holds only a name, so the send button starts disabled.
        assertFalse(acao(menu).isEnabled());

        menu.findViewById(R.id.btnBack).performClick();
        // Going back with a draft asks whether to lose the data.
        assertEquals(ctx.getString(R.string.avisoPerderDadosCadastro), Apoio.mensagemDialogo());
        responderDialogo(DialogInterface.BUTTON_POSITIVE);
        // The positive answer keeps the screen open and the draft intact: a fresh sign-up shows
        // the name typed before.
        assertFalse(menu.isFinishing());
        assertEquals("Ana Pereira", texto(abrirCadastro(), R.id.edtNome));

        menu.findViewById(R.id.btnBack).performClick();
        responderDialogo(DialogInterface.BUTTON_NEGATIVE);
        // The negative answer finishes the menu, returns to login and discards the draft, so the
        // next sign-up starts with an empty name.
        assertTrue(menu.isFinishing());
        assertEquals(LoginTaxistaActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", texto(abrirCadastro(), R.id.edtNome));
    }

    @Test
    public void edicaoPeloMenuEnviaCadaParte() throws Exception {
        Apoio.logar(ctx, "101", "api-token-joao-101");
        // A logged-in driver whose configuration allows editing reaches the menu from settings
        // instead of from login.
        ConfiguracaoTaxistaSetupObj.carregar(ctx).setPermite_alterar_cadastro_pelo_app(true);
        ConfiguracaoTaxistaActivity configuracao = Robolectric.buildActivity(ConfiguracaoTaxistaActivity.class).setup().get();
        configuracao.findViewById(R.id.btnMeuCadastro).performClick();
        CadastroEtapaMenuActivity menu = proxima(configuracao, CadastroEtapaMenuActivity.class);
        ViewGroup etapas = menu.findViewById(R.id.layEtapas);
        // In edit mode the menu lists five step rows, one per data step.
        assertEquals(5, etapas.getChildCount());

        etapas.getChildAt(0).performClick();
        CadastroEtapaDadosPessoaisActivity dados = proxima(menu, CadastroEtapaDadosPessoaisActivity.class);
        // The personal data step opens filled from the server's record, with the button labelled
        // for updating instead of continuing.
        assertEquals("João da Silva", texto(dados, R.id.edtNome));
        assertEquals("123.456.789-09", texto(dados, R.id.edtCpf));
        assertEquals("20/05/1980", texto(dados, R.id.edtDataNascimento));
        assertEquals(ctx.getString(R.string.atualizar), texto(dados, R.id.btnContinuar));
        digitar(dados, R.id.edtTelefone, "51988887777");
        acao(dados).performClick();
        // Updating returns to the menu and saves the phone on the server at once, formatted.
        proxima(dados, CadastroEtapaMenuActivity.class);
        JsonObject cadastro = servidor.dados.getAsJsonObject("cadastros").getAsJsonObject("101");
        assertEquals("(51) 98888-7777", cadastro.get("telefone").getAsString());
        // Other fields of the record, such as the model, keep the server's values after the edit.
        assertEquals("Spin", cadastro.get("modelo").getAsString());

        etapas.getChildAt(3).performClick();
        CadastroEtapaFotoRostoActivity rosto = proxima(menu, CadastroEtapaFotoRostoActivity.class);
        // A photo that was already sent is shown as sent before a new one is taken.
        assertEquals(ctx.getString(R.string.foto_enviada), texto(rosto, R.id.txtSituacao));
        rosto.findViewById(R.id.btnFoto).performClick();
        darFoto(rosto);
        acao(rosto).performClick();
        proxima(rosto, CadastroEtapaMenuActivity.class);
        JsonObject recebidos = servidor.dados.getAsJsonObject("recebidos");
        assertEquals(1, recebidos.getAsJsonArray("cadastro/salvarFoto").size());
        // Exactly one salvarFoto request arrived, of type foto_rosto, before the screen returned
        // to the menu.
        assertEquals("foto_rosto", recebidos.getAsJsonArray("cadastro/salvarFoto").get(0).getAsJsonObject().get("tipo_foto").getAsString());
        // The photo sent is served at the address the app keeps for it
        String url = CadTaxiObj.carregar(ctx).getFotoRostoAnexo().getUrl();
        try (okhttp3.Response foto = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
            assertEquals(recebidos.getAsJsonArray("cadastro/salvarFoto").get(0).getAsJsonObject().get("foto").getAsString(),
                    java.util.Base64.getEncoder().encodeToString(foto.body().bytes()));
        }
        // Only one request to cadastro/tratar was recorded across both edits.
        assertEquals(1, recebidos.getAsJsonArray("cadastro/tratar").size());
    }

    @Test
    public void semDadosDoFormularioMostraCadastroIndisponivel() throws Exception {
        // Without the form data, the sign-up button opens the error modal with the unavailable
        // title and description instead of the central list.
        servidor.dados.remove("formularioCadastro");
        LoginTaxistaActivity login = Robolectric.buildActivity(LoginTaxistaActivity.class).setup().get();
        login.findViewById(R.id.btnCadastrar).performClick();
        MensagemErroModalActivity erro = proxima(login, MensagemErroModalActivity.class);
        assertEquals(ctx.getString(R.string.cadastro_indisponivel_titulo), texto(erro, R.id.txtTitulo));
        assertEquals(ctx.getString(R.string.cadastro_indisponivel_descricao), texto(erro, R.id.txtDescricao));
    }

    /** A row ticked, its holder recycled for another row, then that row tapped: the tapped row shows ticked. */
    @Test
    public void tipoDeVeiculoTocadoEmLinhaReciclada() throws Exception {
        // Opened first so the draft and form data are loaded as in the real flow.
        abrirCadastro();
        // As the address step opens it, on a screen where the list shows one row at a time.
        CadastroEtapaVeiculoActivity veiculo = Robolectric.buildActivity(CadastroEtapaVeiculoActivity.class).setup().get();
        RecyclerView tipos = veiculo.findViewById(R.id.rvTipos);
        // With no view cache, a row scrolled out of view goes straight to the pool and is rebound
        // for the next row.
        tipos.setItemViewCacheSize(0);
        View carro = tipos.findViewHolderForAdapterPosition(0).itemView;
        // The list is shrunk to one row's height and laid out again, so only one holder is
        // attached at a time.
        tipos.getLayoutParams().height = carro.getHeight();
        tipos.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        // Ticks the first row, the car.
        carro.performClick();

        for (int i = 0; i < 2; i++) {
            // Two scrolls of one row each bring position 2 into view.
            tipos.scrollBy(0, carro.getHeight());
        }
        View bicicleta = tipos.findViewHolderForAdapterPosition(2).itemView;
        // The same view object now shows position 2, which shows the holder was recycled.
        assertTrue(bicicleta == carro);
        bicicleta.performClick();
        assertTrue(bicicleta.isShown());
        assertEquals("Bicicleta", ((TextView) bicicleta.findViewById(R.id.txtItemTitulo)).getText().toString());
        // Tapping the recycled row selects the bicycle: title, checkbox and the draft's type all
        // agree. The tick follows the row's position, not the reused view.
        assertTrue(((CheckBox) bicicleta.findViewById(R.id.radioCheckbox)).isChecked());
        assertEquals(CadTaxiObj.TIPO_VEICULO_BICICLETA, CadTaxiObj.carregar(ctx).getVeiculo_tipo_id());
    }

    /** Form data whose document list came as null: after the face photo the sign-up goes on to the confirmation. */
    @Test
    public void semListaDeDocumentosSegueParaAConfirmacao() throws Exception {
        // A draft left with the vehicle chosen.
        CadTaxiObj.carregar(ctx).setVeiculo_tipo_id(ctx, 1);
        // The form's documents field is sent as JSON null.
        servidor.dados.getAsJsonObject("formularioCadastro").add("documentos", JsonNull.INSTANCE);
        abrirCadastro();
        // As the vehicle step opens it.
        CadastroEtapaFotoRostoActivity rosto = Robolectric.buildActivity(CadastroEtapaFotoRostoActivity.class).setup().get();
        rosto.findViewById(R.id.btnFoto).performClick();
        darFoto(rosto);
        acao(rosto).performClick();
        CadastroEtapaMenuActivity menu = proxima(rosto, CadastroEtapaMenuActivity.class);
        // The documents step is skipped: the menu opens right after the face photo and lists four
        // steps, one fewer than the five of the edit menu.
        assertEquals(4, ((ViewGroup) menu.findViewById(R.id.layEtapas)).getChildCount());
    }
}
