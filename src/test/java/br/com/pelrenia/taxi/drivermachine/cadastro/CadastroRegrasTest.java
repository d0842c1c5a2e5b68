/*
 * Checks the sign-up rules directly, without walking the screens: the order of the steps, the step
 * counter in the header, which steps are still incomplete, the queued photo upload, reloading of
 * the saved draft, and the input masks. Each test starts from fresh process state and a cleared
 * CadTaxiObj singleton. It then reloads the draft and replaces the form's document list with a
 * single entry, so the step counts depend only on that entry. Tests change the draft through
 * CadTaxiObj setters that take the context. They read the results back from the step enum, the
 * face-photo screen's header or the upload service's callbacks.
 */
package br.com.pelrenia.taxi.drivermachine.cadastro;

import static br.com.pelrenia.taxi.drivermachine.Apoio.esperar;
import static br.com.pelrenia.taxi.drivermachine.obj.enumerator.CadastroEtapaEnum.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import br.com.pelrenia.taxi.drivermachine.Apoio;
import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.obj.GCM.FotosPendentesCadastroService;
import br.com.pelrenia.taxi.drivermachine.obj.enumerator.CadastroEtapaEnum;
import br.com.pelrenia.taxi.drivermachine.obj.enumerator.MaskEnum;
import br.com.pelrenia.taxi.drivermachine.obj.json.BuscarCadastroTaxistaObj.BuscarCadastroTaxistaJson.FotoAnexo;
import br.com.pelrenia.taxi.drivermachine.obj.json.ObterDadosCadastroObj.ObterDadosCadastroJson;
import br.com.pelrenia.taxi.drivermachine.obj.json.SalvarFotoObj;
import br.com.pelrenia.taxi.drivermachine.obj.telas.CadTaxiObj;
import br.com.pelrenia.taxi.drivermachine.servidor.ServidorStandIn;
import br.com.pelrenia.taxi.drivermachine.textwatchers.BrPhoneNumberFormatterTextWatcher;
import br.com.pelrenia.taxi.drivermachine.textwatchers.MaskWeakEditTextReferenceTextWatcher;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CadastroRegrasTest {

    /**
     * Robolectric's application, passed to every load and setter so they all share the same stored
     * draft and form data.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private CadTaxiObj cad;

    @Before
    public void iniciar() throws Exception {
        Apoio.novoProcesso();
        // Clearing the singleton before loading gives each test a draft built from the fresh state
        // instead of the instance an earlier test left behind.
        Apoio.limparSingleton(CadTaxiObj.class, "instance");
        cad = CadTaxiObj.carregar(ctx);
        // A car needs the licence photo; a bicycle (4) needs no document.
        ObterDadosCadastroJson formulario = ObterDadosCadastroJson.carregar(ctx);
        // Replaces whatever document list the loaded form had, so every count below depends only
        // on this entry. Gson's lenient parsing accepts the single quotes and unquoted keys.
        formulario.setDocumentos(new Gson().fromJson("[{tipo:'cnh',categoria:'C',nome:'CNH',veiculos:[1]}]",
                ObterDadosCadastroJson.Documento[].class));
    }

    /**
     * Builds the face-photo screen through setup so its header is filled in, then returns the
     * header text. That text reflects the draft's vehicle type at the moment the screen is built,
     * so each call sees the latest setter.
     */
    private String etapaNoCabecalho() {
        CadastroEtapaFotoRostoActivity tela = Robolectric.buildActivity(CadastroEtapaFotoRostoActivity.class).setup().get();
        return ((TextView) tela.findViewById(R.id.txtCurrentStep)).getText().toString();
    }

    @Test
    public void etapasEmOrdemENumeradas() {
        List<CadastroEtapaEnum> ordem = new ArrayList<>();
        // Follows getProximo from the first step until it returns null, so the chain must end at
        // the thanks step or this loop never stops.
        for (CadastroEtapaEnum etapa = ETAPA_LISTA_CENTRAIS; etapa != null; etapa = etapa.getProximo(ctx)) {
            ordem.add(etapa);
        }
        assertEquals(Arrays.asList(ETAPA_LISTA_CENTRAIS, ETAPA_DADOS_PESSOAIS, ETAPA_ENDERECO, ETAPA_VEICULO,
                ETAPA_FOTO_ROSTO, ETAPA_FOTO_DOCUMENTOS, ETAPA_CONFIRMACAO, ETAPA_AGRADECIMENTO), ordem);
        cad.setVeiculo_tipo_id(ctx, 1);
        // The face step is the fourth of five numbered steps here. The numbering runs from
        // personal data to documents, as the asserted order and "4 de 5" agree.
        assertEquals("Etapa 4 de 5", etapaNoCabecalho());
        // Without documents for the vehicle, their step is not counted.
        cad.setVeiculo_tipo_id(ctx, CadTaxiObj.TIPO_VEICULO_BICICLETA);
        assertEquals("Etapa 4 de 4", etapaNoCabecalho());
    }

    @Test
    public void etapasIncompletas() {
        ObterDadosCadastroJson formulario = ObterDadosCadastroJson.carregar(ctx);
        // On a fresh draft the four data steps are incomplete. The documents step is absent
        // because no vehicle type is chosen yet, so the single document entry applies to nothing.
        assertEquals(Arrays.asList(ETAPA_DADOS_PESSOAIS, ETAPA_ENDERECO, ETAPA_VEICULO, ETAPA_FOTO_ROSTO),
                getEtapasIncompletas(ctx, formulario));
        cad.setVeiculo_tipo_id(ctx, CadTaxiObj.TIPO_VEICULO_BICICLETA);
        cad.setCorVeiculo(ctx, "Preto");
        // Only the type and the colour are set, yet the vehicle step counts as complete for the
        // bicycle with no plate, model or licence number.
        assertFalse(getEtapasIncompletas(ctx, formulario).contains(ETAPA_VEICULO));
        cad.setVeiculo_tipo_id(ctx, 1);
        // Switching to type 1 reopens the vehicle step, since the car's other fields are still
        // empty. It also brings in the documents step for the licence photo.
        assertTrue(getEtapasIncompletas(ctx, formulario).containsAll(Arrays.asList(ETAPA_VEICULO, ETAPA_FOTO_DOCUMENTOS)));
        // The photo is stored under the key "cnh", the same tipo as the form's entry, and that
        // match is what completes the documents step.
        cad.putFoto(ctx, "cnh", "/fotos/cnh.jpg");
        // An attachment holding only an id is enough for the face step to count as complete.
        cad.setFotoRostoAnexo(ctx, new Gson().fromJson("{id:'9'}", FotoAnexo.class));
        assertFalse(getEtapasIncompletas(ctx, formulario).contains(ETAPA_FOTO_DOCUMENTOS));
        assertFalse(getEtapasIncompletas(ctx, formulario).contains(ETAPA_FOTO_ROSTO));
    }

    @Test
    public void filaDeFotosEnviadaUmaAUmaAteAPrimeiraFalha() throws Exception {
        ServidorStandIn servidor = Apoio.iniciarServidor(ctx);
        for (String tipo : new String[]{"foto_rosto", "cnh"}) {
            SalvarFotoObj foto = new SalvarFotoObj();
            foto.setTipo_foto(tipo);
            foto.setFoto(new byte[]{1, 2, 3});
            // Two photos are queued in the draft, face first and then licence, each with three
            // bytes of content.
            cad.addFotoPendenteEnvio(foto);
        }
        FotosPendentesCadastroService servico = Robolectric.setupService(FotosPendentesCadastroService.class);
        int[] enviadas = {0};
        // One-element arrays let the lambdas change these values. resultado stays null until the
        // service reports the end of a run, which is what the waits below test for.
        Boolean[] resultado = {null};
        // The first callback fires for each photo sent; the second fires once with the run's
        // outcome.
        servico.setCallbacks(() -> enviadas[0]++, sucesso -> resultado[0] = sucesso);

        // This login has no sign-up on the server, so the first upload fails. The run ends with
        // false and both photos stay queued: nothing is dropped on failure.
        Apoio.logar(ctx, "999", "sem-cadastro");
        servico.startService();
        esperar(() -> resultado[0] != null);
        assertFalse(resultado[0]);
        assertEquals(2, cad.getQtdFotosPendentesEnvio());

        Apoio.logar(ctx, "101", "api-token-joao-101");
        // Reset so the wait below sees only the second run's result and not the first run's false.
        resultado[0] = null;
        servico.startService();
        esperar(() -> resultado[0] != null);
        assertTrue(resultado[0]);
        assertEquals(2, enviadas[0]);
        // With a known login the same queue is sent in full: two per-photo callbacks, a true
        // result and an empty queue.
        assertEquals(0, cad.getQtdFotosPendentesEnvio());
        // The server files the licence photo under driver 101 and its id joins the driver id and
        // the photo type, "101-cnh".
        assertEquals("101-cnh", servidor.dados.getAsJsonObject("cadastros").getAsJsonObject("101")
                .getAsJsonObject("foto_documentos").getAsJsonObject("cnh").get("id").getAsString());
        // Stops the server started inside this test, since this class has no @After to do it.
        servidor.parar();
    }

    @Test
    public void rascunhoSalvoLidoAposCarregarSemContexto() throws Exception {
        cad.setNomeCompleto(ctx, "Ana Pereira");
        Apoio.limparSingleton(CadTaxiObj.class, "instance");
        // A load with a null context while the singleton is empty must not wipe the saved draft.
        // The next load with the context still reads the name written before.
        CadTaxiObj.carregar(null);
        assertEquals("Ana Pereira", CadTaxiObj.carregar(ctx).getNomeCompleto());
    }

    /**
     * Attaches the watcher for the given mask, or the phone formatter when mascara is null. It
     * then types the raw digits in one setText and returns the text as the watcher left it.
     */
    private String digitado(MaskEnum mascara, String digitos) {
        EditText campo = new EditText(ctx);
        campo.addTextChangedListener(mascara != null ? new MaskWeakEditTextReferenceTextWatcher(new WeakReference<>(campo), mascara)
                : new BrPhoneNumberFormatterTextWatcher(new WeakReference<>(campo)));
        campo.setText(digitos);
        return campo.getText().toString();
    }

    @Test
    public void mascaras() {
        assertEquals("90010-000", digitado(MaskEnum.CEP, "90010000"));
        assertEquals("12.345.678/0001-95", digitado(MaskEnum.CNPJ, "12345678000195"));
        assertEquals("20/05/1980", digitado(MaskEnum.DATA, "20051980"));
        // A ten-digit phone number is grouped as area code, four digits and four digits.
        // CadastroTest shows eleven digits grouped as five and four.
        assertEquals("(51) 3333-4444", digitado(null, "5133334444"));
    }
}
