/*
 * Tests PreferenciasCorridaActivity, where a driver edits payment filters, ride requirements and
 * the maximum discount, under Robolectric against a local server object. iniciar resets the
 * process, starts the server and prepares the saved configuration with the discounts 0, 5, 10 and
 * 15 and with editing allowed. Each test then logs in and opens the screen either directly, as
 * from the map, or with the intent that the login screen sends. Rows are read back as the
 * CheckedTextView children of each ListView. The bodies the server logged per path show what was
 * fetched and saved.
 */
package br.com.pelrenia.taxi.drivermachine.taxista;

import static br.com.pelrenia.taxi.drivermachine.Apoio.esperar;
import static br.com.pelrenia.taxi.drivermachine.Apoio.mensagemDialogo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.pelrenia.taxi.drivermachine.Apoio;
import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.pelrenia.taxi.drivermachine.servidor.ServidorStandIn;
import br.com.pelrenia.taxi.drivermachine.util.LoginFacade;
import br.com.pelrenia.taxi.drivermachine.util.Util;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
// A phone tall enough for every row of both lists.
@Config(qualifiers = "w360dp-h760dp")
public class PreferenciasCorridaTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private ServidorStandIn servidor;
    /**
     * Saved configuration loaded in iniciar; tests change it before opening the screen, for
     * example turning filter editing off.
     */
    private ConfiguracaoTaxistaSetupObj config;

    @Before
    public void iniciar() throws Exception {
        Apoio.novoProcesso();
        servidor = Apoio.iniciarServidor(ctx);
        config = ConfiguracaoTaxistaSetupObj.carregar(ctx);
        config.setUltima_atualizacao(Util.getCurrentDate());
        // Discount options in dialog order: position 0 picks 0, position 1 picks 5 and position 2
        // picks 10.
        config.setListaDesconto(new Integer[]{0, 5, 10, 15});
        config.setPermite_alterar_filtros(true);
        config.setPermite_escolher_desconto_maximo(true);
    }

    @After
    public void parar() throws Exception {
        servidor.parar();
    }

    /** Opened from the map, as the driver, once the stand-in's filters are shown. */
    private PreferenciasCorridaActivity abrirDoMapa(String id) throws Exception {
        // The token is built from the id; driver 999 is used below to get a load failure, and
        // driver 102 to get a refused card.
        Apoio.logar(ctx, id, "token-" + id);
        PreferenciasCorridaActivity tela = Robolectric.buildActivity(PreferenciasCorridaActivity.class).setup().get();
        // Waits for laid-out rows, not just an adapter, because linhas reads only the visible
        // children.
        esperar(() -> linhas(tela, R.id.lvFormasPagamentos).length > 0);
        return tela;
    }

    private static CheckedTextView[] linhas(PreferenciasCorridaActivity tela, int lista) {
        ListView lv = tela.findViewById(lista);
        // Only attached children are returned, so rows off screen or not yet laid out are missing,
        // and an unlaid list gives an empty array.
        CheckedTextView[] linhas = new CheckedTextView[lv.getChildCount()];
        for (int i = 0; i < linhas.length; i++) {
            linhas[i] = (CheckedTextView) lv.getChildAt(i);
        }
        return linhas;
    }

    private static String textos(CheckedTextView[] linhas) {
        StringBuilder texto = new StringBuilder();
        for (CheckedTextView linha : linhas) {
            // For example, a checked Dinheiro row followed by an unchecked E-ticket row gives "[x]
            // Dinheiro;[ ] E-ticket;".
            texto.append(linha.isChecked() ? "[x] " : "[ ] ").append(linha.getText()).append(';');
        }
        return texto.toString();
    }

    private static String texto(PreferenciasCorridaActivity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /** Picks the option at the position in the discount dialog showing, and confirms it. */
    private static void escolherDesconto(int posicao) {
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checks the row in the dialog's list rather than clicking it, then confirms; idling runs
        // the callbacks that the confirmation posts.
        dialogo.getListView().setItemChecked(posicao, true);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JsonArray recebidos(String caminho) {
        JsonArray corpos = servidor.dados.getAsJsonObject("recebidos").getAsJsonArray(caminho);
        // Returns an empty array when nothing has arrived for the path, so size() checks work
        // before the first request.
        return corpos == null ? new JsonArray() : corpos;
    }

    @Test
    public void doMapaMostraOsFiltrosDoServidor() throws Exception {
        PreferenciasCorridaActivity tela = abrirDoMapa("101");
        assertEquals("[x] Dinheiro;[x] Cartão pelo app;[ ] E-ticket;", textos(linhas(tela, R.id.lvFormasPagamentos)));
        assertEquals("[ ] Porta-malas grande;[x] Aceita animais;", textos(linhas(tela, R.id.lvExigencias)));
        assertEquals("Desconto máximo de 10%", texto(tela, R.id.txtDescontoMaximo));
        assertEquals(ctx.getString(R.string.salvar), texto(tela, R.id.btnConfirmarDados));
        assertEquals(View.VISIBLE, tela.findViewById(R.id.btnBackHeader).getVisibility());
        // The opening request carries the logged-in driver's id as taxistaId.
        assertEquals("101", recebidos("taxista/preferencias").get(0).getAsJsonObject().get("taxistaId").getAsString());
    }

    @Test
    public void falhaAoCarregarAvisaEFecha() throws Exception {
        // Driver 999 makes the preferences load fail; confirming the warning closes the screen.
        Apoio.logar(ctx, "999", "token-999");
        PreferenciasCorridaActivity tela = Robolectric.buildActivity(PreferenciasCorridaActivity.class).setup().get();
        esperar(() -> ctx.getString(R.string.impossivel_carregar_preferencias).equals(mensagemDialogo()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tela.isFinishing());
    }

    @Test
    public void salvarEnviaOsFiltrosEditados() throws Exception {
        PreferenciasCorridaActivity tela = abrirDoMapa("101");
        // Checks E-ticket, unchecks Aceita animais and picks 5% in the dialog; nothing is sent
        // until the save button is pressed.
        linhas(tela, R.id.lvFormasPagamentos)[2].performClick();
        linhas(tela, R.id.lvExigencias)[1].performClick();
        tela.findViewById(R.id.clDescontoMaximo).performClick();
        escolherDesconto(1);
        assertEquals("5% de desconto", texto(tela, R.id.txtDescontoMaximo));
        assertEquals(0, recebidos("taxista/salvarFiltros").size());

        tela.findViewById(R.id.btnConfirmarDados).performClick();
        esperar(tela::isFinishing);
        assertEquals(ctx.getString(R.string.preferencias_salvas), ShadowToast.getTextOfLatestToast());
        JsonObject enviado = recebidos("taxista/salvarFiltros").get(0).getAsJsonObject();
        // Each filter is sent with checked as 1 or 0 and the discount as a number, and the same
        // values are then saved in the local driver setup.
        assertEquals(1, enviado.getAsJsonArray("filtrosPagamento").get(2).getAsJsonObject().get("checked").getAsInt());
        assertEquals(0, enviado.getAsJsonArray("filtrosSolicitacao").get(1).getAsJsonObject().get("checked").getAsInt());
        assertEquals(5, enviado.get("descontoMaximo").getAsInt());
        TaxiSetupObj taxiObj = TaxiSetupObj.carregar(ctx);
        assertEquals(1, taxiObj.getFiltros_pagamento()[2].getChecked());
        assertEquals(0, taxiObj.getFiltros_solicitacao()[1].getChecked());
        assertEquals(Integer.valueOf(5), taxiObj.getDesconto_maximo());
    }

    /** joao logs in; the intent the login screen sends to this screen. */
    private Intent intentDoLogin() throws Exception {
        LoginFacade.setIdentityLogin(null);
        LoginTaxistaActivity login = Robolectric.buildActivity(LoginTaxistaActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.edtLogin)).setText("joao");
        ((TextView) login.findViewById(R.id.edtSenha)).setText("1234");
        login.findViewById(R.id.btnEntrar).performClick();
        esperar(login::isFinishing);
        // The intent the finished login screen started, which carries CHAMADO_PELO_LOGIN.
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void doLoginPedeODescontoEConfirmarAbreAPrincipal() throws Exception {
        Intent intent = intentDoLogin();
        assertTrue(intent.getBooleanExtra(PreferenciasCorridaActivity.CHAMADO_PELO_LOGIN, false));

        PreferenciasCorridaActivity tela = Robolectric.buildActivity(PreferenciasCorridaActivity.class, intent).setup().get();
        esperar(() -> linhas(tela, R.id.lvFormasPagamentos).length > 0);
        assertEquals("[x] Dinheiro;[x] Cartão pelo app;[ ] E-ticket;", textos(linhas(tela, R.id.lvFormasPagamentos)));
        // From the login, the filters arrive without a taxista/preferencias request, there is no
        // back button, the discount shows the escolha_desconto prompt and the button reads
        // confirmar.
        assertEquals(0, recebidos("taxista/preferencias").size());
        assertEquals(View.GONE, tela.findViewById(R.id.btnBackHeader).getVisibility());
        assertEquals(ctx.getString(R.string.escolha_desconto), texto(tela, R.id.txtDescontoMaximo));
        assertEquals(ctx.getString(R.string.confirmar), texto(tela, R.id.btnConfirmarDados));

        // With no discount chosen, confirming sends nothing and opens the discount dialog; picking
        // position 2 (10%) then saves and opens the main screen with EXTRA_RECONTEXTUALIZACAO.
        tela.findViewById(R.id.btnConfirmarDados).performClick();
        assertEquals(0, recebidos("taxista/salvarFiltros").size());
        escolherDesconto(2);
        esperar(tela::isFinishing);
        Intent principal = shadowOf(tela).getNextStartedActivity();
        assertEquals(MainTaxistaActivity.class.getName(), principal.getComponent().getClassName());
        assertTrue(principal.getBooleanExtra(MainTaxistaActivity.EXTRA_RECONTEXTUALIZACAO, false));
        assertEquals(10, recebidos("taxista/salvarFiltros").get(0).getAsJsonObject().get("descontoMaximo").getAsInt());
    }

    @Test
    public void filtrosTravadosMostramSoOsMarcadosEAvisam() throws Exception {
        // With editing blocked, only checked rows are listed, and tapping one shows
        // naoPossivelAlterarFiltro and leaves it checked.
        config.setPermite_alterar_filtros(false);
        PreferenciasCorridaActivity tela = abrirDoMapa("101");
        assertEquals("[x] Dinheiro;[x] Cartão pelo app;", textos(linhas(tela, R.id.lvFormasPagamentos)));
        assertEquals("[x] Aceita animais;", textos(linhas(tela, R.id.lvExigencias)));
        linhas(tela, R.id.lvFormasPagamentos)[0].performClick();
        assertEquals(ctx.getString(R.string.naoPossivelAlterarFiltro), mensagemDialogo());
        assertTrue(linhas(tela, R.id.lvFormasPagamentos)[0].isChecked());
    }

    @Test
    public void semFormaDePagamentoNaoSalva() throws Exception {
        PreferenciasCorridaActivity tela = abrirDoMapa("101");
        // Unchecking both checked payment rows leaves none, so saving is refused with a dialog and
        // no request.
        linhas(tela, R.id.lvFormasPagamentos)[0].performClick();
        linhas(tela, R.id.lvFormasPagamentos)[1].performClick();
        tela.findViewById(R.id.btnConfirmarDados).performClick();
        assertEquals(ctx.getString(R.string.obrigatorio_escolher_metodo_pagamento), mensagemDialogo());
        // A short real wait gives any background save time to arrive before the test asserts that
        // none did.
        Thread.sleep(300);
        assertEquals(0, recebidos("taxista/salvarFiltros").size());
        assertFalse(tela.isFinishing());
    }

    @Test
    public void voltarComAlteracoesPerguntaEDescartar() throws Exception {
        // Back with no edits closes at once; the second screen, with one edit, asks whether to
        // save, and the negative button discards: nothing is sent and the saved requirement stays
        // 0.
        PreferenciasCorridaActivity semAlteracao = abrirDoMapa("101");
        semAlteracao.findViewById(R.id.btnBackHeader).performClick();
        assertTrue(semAlteracao.isFinishing());

        // Built directly because driver 101 is still logged in from the first screen.
        PreferenciasCorridaActivity tela = Robolectric.buildActivity(PreferenciasCorridaActivity.class).setup().get();
        esperar(() -> linhas(tela, R.id.lvExigencias).length > 0);
        linhas(tela, R.id.lvExigencias)[0].performClick();
        tela.findViewById(R.id.btnBackHeader).performClick();
        assertEquals(ctx.getString(R.string.salvaralteracoesdescricao), mensagemDialogo());
        assertFalse(tela.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tela.isFinishing());
        assertEquals(0, recebidos("taxista/salvarFiltros").size());
        assertEquals(0, TaxiSetupObj.carregar(ctx).getFiltros_solicitacao()[0].getChecked());
    }

    @Test
    public void cartaoNaoHabilitadoMostraARecusaDoServidor() throws Exception {
        // Driver 102's answer refuses the card: the message shows, the screen stays open with the
        // button enabled, and the card is not saved locally.
        PreferenciasCorridaActivity tela = abrirDoMapa("102");
        linhas(tela, R.id.lvFormasPagamentos)[1].performClick();
        tela.findViewById(R.id.btnConfirmarDados).performClick();
        esperar(() -> "O pagamento com cartão pelo app não está habilitado para você.".equals(mensagemDialogo()));
        assertFalse(tela.isFinishing());
        assertTrue(tela.findViewById(R.id.btnConfirmarDados).isEnabled());
        assertEquals(0, TaxiSetupObj.carregar(ctx).getFiltros_pagamento()[1].getChecked());

        // The row tells it once the lists are drawn again.
        tela.findViewById(R.id.clDescontoMaximo).performClick();
        // Choosing a discount redraws the lists, after which the card row reads with the
        // not-enabled suffix.
        escolherDesconto(0);
        esperar(() -> linhas(tela, R.id.lvFormasPagamentos).length > 0
                && "Cartão pelo app (não habilitado)".equals(linhas(tela, R.id.lvFormasPagamentos)[1].getText().toString()));
    }

    @Test
    public void doLoginRecriadaAindaConfirmaEAbreAPrincipal() throws Exception {
        ActivityController<PreferenciasCorridaActivity> controle = Robolectric.buildActivity(PreferenciasCorridaActivity.class, intentDoLogin()).setup();
        // After recreation the screen must still behave as opened from the login: no back button,
        // and confirmar leading to the main screen.
        controle.recreate();
        PreferenciasCorridaActivity tela = controle.get();
        esperar(() -> linhas(tela, R.id.lvFormasPagamentos).length > 0);
        assertEquals(View.GONE, tela.findViewById(R.id.btnBackHeader).getVisibility());
        assertEquals(ctx.getString(R.string.confirmar), texto(tela, R.id.btnConfirmarDados));
        assertTrue(tela.findViewById(R.id.btnConfirmarDados).isShown());

        tela.findViewById(R.id.btnConfirmarDados).performClick();
        escolherDesconto(2);
        esperar(tela::isFinishing);
        assertEquals(MainTaxistaActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    // A phone short enough that the payment list shows two rows at a time.
    @Config(qualifiers = "w360dp-h480dp")
    public void linhaReaproveitadaAoRolarMudaOFiltroDaSuaPosicao() throws Exception {
        PreferenciasCorridaActivity tela = abrirDoMapa("101");
        ListView lista = tela.findViewById(R.id.lvFormasPagamentos);
        // Scrolling one row height plus one pixel moves Dinheiro off screen, so the last attached
        // child now shows E-ticket.
        lista.scrollListBy(lista.getChildAt(0).getHeight() + 1);
        CheckedTextView linha = (CheckedTextView) lista.getChildAt(lista.getChildCount() - 1);
        assertEquals("E-ticket", linha.getText().toString());
        assertTrue(linha.isShown());
        linha.performClick();
        tela.findViewById(R.id.btnConfirmarDados).performClick();
        esperar(tela::isFinishing);
        JsonArray enviados = recebidos("taxista/salvarFiltros").get(0).getAsJsonObject().getAsJsonArray("filtrosPagamento");
        // Only position 2 may change: Dinheiro stays 1 and E-ticket becomes 1, so the click acts
        // on the filter at the row's current position.
        assertEquals(1, enviados.get(0).getAsJsonObject().get("checked").getAsInt());
        assertEquals(1, enviados.get(2).getAsJsonObject().get("checked").getAsInt());
    }
}
