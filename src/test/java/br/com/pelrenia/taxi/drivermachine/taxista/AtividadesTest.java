/*
 * Robolectric tests of the driver's activity screen and the screens it opens: statistics and
 * earnings, the weekly and monthly tabs with their chart, hiding values, and the app-review and
 * NPS prompts, all against a server started for each test. Setup logs driver 101 in and stores a
 * configuration dated now that shows values in "R$". Every screen is opened through abrir, which
 * records its controller so teardown destroys it before the server stops. Driver 102 is the
 * account whose statistics and earnings the server refuses. Results are checked on screen and in
 * the requests the server recorded under "recebidos", by path.
 */
package br.com.pelrenia.taxi.drivermachine.taxista;

import static br.com.pelrenia.taxi.drivermachine.Apoio.esperar;
import static br.com.pelrenia.taxi.drivermachine.Apoio.mensagemDialogo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import br.com.pelrenia.taxi.drivermachine.Apoio;
import br.com.pelrenia.taxi.drivermachine.NPSReviewModalActivity;
import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.obj.GCM.PushObjFactory;
import br.com.pelrenia.taxi.drivermachine.obj.enumerator.NPSAcaoPendenteEnum;
import br.com.pelrenia.taxi.drivermachine.obj.json.BuscarCadastroTaxistaObj.BuscarCadastroTaxistaJson.FotoAnexo;
import br.com.pelrenia.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.pelrenia.taxi.drivermachine.servidor.ServidorStandIn;
import br.com.pelrenia.taxi.drivermachine.util.PowerManagerUtil;
import br.com.pelrenia.taxi.drivermachine.util.Util;

import com.github.mikephil.charting.charts.BarChart;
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
import org.robolectric.shadows.ShadowActivity;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AtividadesTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private ServidorStandIn servidor;
    /**
     * Every controller opened through abrir, so teardown can destroy each one.
     */
    private final List<ActivityController<?>> abertas = new ArrayList<>();

    @Before
    public void iniciar() throws Exception {
        Apoio.novoProcesso();
        // Registered on the application of an earlier test
        Apoio.limparSingleton(PowerManagerUtil.class, "receiver");
        servidor = Apoio.iniciarServidor(ctx);
        Apoio.logar(ctx, "101", "api-token-joao-101");
        // The configuration was fetched on the way to the map
        ConfiguracaoTaxistaSetupObj config = ConfiguracaoTaxistaSetupObj.carregar(ctx);
        // Today's date as the last update, with values shown and "R$" as the currency prefix, as
        // in "R$ 152,50".
        config.setUltima_atualizacao(Util.getCurrentDate());
        config.setExibirValoresCondutor(true);
        config.setSiglaMoeda("R$");
    }

    @After
    public void parar() throws Exception {
        // Closed, so that no screen outlives the test in the app's broadcast receivers
        for (ActivityController<?> tela : abertas) {
            // Runs the usual lifecycle order for a closing screen, so each one unregisters what it
            // registered before the next test.
            tela.pause().stop().destroy();
        }
        servidor.parar();
    }

    /** Opens the screen as the map's earnings button does. */
    private AtividadesActivity abrir() {
        return abrir(AtividadesActivity.class, new Intent(ctx, AtividadesActivity.class));
    }

    private <T extends Activity> T abrir(Class<T> classe, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views and first
        // requests exist when it is returned.
        ActivityController<T> tela = Robolectric.buildActivity(classe, intent).setup();
        abertas.add(tela);
        return tela.get();
    }

    private static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    private static boolean visivel(Activity tela, int id) {
        return tela.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private JsonArray recebidos(String caminho) {
        JsonObject recebidos = servidor.dados.getAsJsonObject("recebidos");
        // Gives an empty array for a path never requested, so size() and get() can be used before
        // the first request.
        return recebidos.has(caminho) ? recebidos.getAsJsonArray(caminho) : new JsonArray();
    }

    private JsonObject pendentes() {
        // Driver 101's pending reviews on the server; tests set their flags before opening a
        // screen, which reads them when it loads.
        return servidor.dados.getAsJsonObject("avaliacoesPendentes").getAsJsonObject("101");
    }

    private static BarChart semanal(Activity tela) throws InterruptedException {
        tela.findViewById(R.id.layTabSemanal).performClick();
        BarChart grafico = tela.findViewById(R.id.chartResumo);
        // The weekly tab is ready once the chart holds 7 bars, one per day.
        esperar(() -> grafico.getBarData() != null && grafico.getBarData().getDataSet().getEntryCount() == 7);
        return grafico;
    }

    private static int indiceHoje() {
        // ISO days run from Monday 1 to Sunday 7, so the minus one gives chart positions 0 to 6
        // with Monday at 0, e.g. Wednesday gives 2.
        return LocalDate.now().getDayOfWeek().getValue() - 1;
    }

    @Test
    public void abrirMostraMotoristaFotoEEstatisticas() throws Exception {
        // Logged in through the login screen, whose answer holds the driver's categories
        LoginTaxistaActivity login = abrir(LoginTaxistaActivity.class, new Intent(ctx, LoginTaxistaActivity.class));
        ((EditText) login.findViewById(R.id.edtLogin)).setText("joao");
        ((EditText) login.findViewById(R.id.edtSenha)).setText("1234");
        // Logging in through the screen stores the categories from the login answer; the screen
        // finishes once login is done.
        login.findViewById(R.id.btnEntrar).performClick();
        esperar(login::isFinishing);
        // Photo id "7" makes the screen load the face photo, which ends up as a
        // RoundedBitmapDrawable.
        TaxiSetupObj.carregar(ctx).setFotoRosto(new FotoAnexo("7", null));
        AtividadesActivity tela = abrir();
        assertTrue(visivel(tela, R.id.txtCategoriasCondutor));
        assertEquals("Comum, Executivo", texto(tela, R.id.txtCategoriasCondutor));
        esperar(() -> texto(tela, R.id.txtGanhosValue).equals("R$ 152,50"));
        assertEquals("João da Silva", texto(tela, R.id.txtNomeCondutor));
        assertEquals("3 corridas finalizadas", texto(tela, R.id.txtQtdCorridasValue));
        // Formatted with the default locale, so the decimal separator matches what the screen
        // shows.
        assertEquals(String.format("%1$.1f", 4.8), texto(tela, R.id.txtAvaliacao));
        assertEquals("R$ 30,00", texto(tela, R.id.txtCreditosValue));
        assertEquals("1h35min online", texto(tela, R.id.txtTempoOnline));
        ImageView foto = tela.findViewById(R.id.imgFotoCondutor);
        esperar(() -> foto.getDrawable() instanceof RoundedBitmapDrawable);
    }

    @Test
    public void estatisticasRecusadasMostramIndisponivel() throws Exception {
        Apoio.logar(ctx, "102", "api-token-maria-102");
        AtividadesActivity tela = abrir();
        // Refused statistics show the server's message in a dialog and the "indisponivel" text as
        // the period.
        esperar(() -> "Estatísticas indisponíveis para este taxista.".equals(mensagemDialogo()));
        assertEquals(ctx.getString(R.string.indisponivel), texto(tela, R.id.txtPeriodoDia));
    }

    @Test
    public void olhoEscondeOsValoresELembraAEscolha() throws Exception {
        AtividadesActivity tela = abrir();
        esperar(() -> visivel(tela, R.id.layCreditos));
        // Hiding values shows the overlays, sets the credits text colour to 0, which Android draws
        // as fully transparent, and stores false under SHARED_PREFS_VISIBILIDADE_VALORES.
        tela.findViewById(R.id.btnVisibilidade).performClick();
        assertFalse(visivel(tela, R.id.txtGanhosValue));
        assertTrue(visivel(tela, R.id.viewSobreposicaoGanhos));
        assertTrue(visivel(tela, R.id.viewSobreposicaoSaldo));
        assertEquals(0, ((TextView) tela.findViewById(R.id.txtCreditosValue)).getCurrentTextColor());
        assertFalse(ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE)
                .getBoolean(AtividadesActivity.SHARED_PREFS_VISIBILIDADE_VALORES, true));

        // A screen opened afterwards reads the stored choice and starts with the values hidden.
        AtividadesActivity outra = abrir();
        assertFalse(visivel(outra, R.id.txtGanhosValue));
        assertTrue(visivel(outra, R.id.viewSobreposicaoGanhos));
    }

    @Test
    public void abaSemanalDesenhaOGraficoComHojeDestacado() throws Exception {
        AtividadesActivity tela = abrir();
        BarChart grafico = semanal(tela);
        // The highlighted bar is today's position from indiceHoje.
        assertEquals(indiceHoje(), (int) grafico.getHighlighted()[0].getX());
        assertEquals("Seg", grafico.getXAxis().getValueFormatter().getAxisLabel(0, grafico.getXAxis()));
        assertEquals("Esta semana", texto(tela, R.id.txtPeriodoNome));
        LocalDate segunda = LocalDate.now().minusDays(indiceHoje());
        // The period runs from this week's Monday to the Sunday six days later, as dd/MM - dd/MM.
        assertEquals(String.format("%1$td/%1$tm - %2$td/%2$tm", segunda, segunda.plusDays(6)), texto(tela, R.id.txtPeriodoDia));
    }

    @Test
    public void voltarAUmPeriodoJaBuscadoNaoBuscaDeNovo() throws Exception {
        AtividadesActivity tela = abrir();
        semanal(tela);
        String estaSemana = texto(tela, R.id.txtGanhosPeriodoValue);
        tela.findViewById(R.id.btnPeriodoAnterior).performClick();
        // The previous period is fetched, making the second "taxista/resumoGanhos" request.
        esperar(() -> recebidos("taxista/resumoGanhos").size() == 2 && !texto(tela, R.id.txtGanhosPeriodoValue).isEmpty());
        assertEquals("Última semana", texto(tela, R.id.txtPeriodoNome));

        tela.findViewById(R.id.btnPeriodoProximo).performClick();
        assertEquals(estaSemana, texto(tela, R.id.txtGanhosPeriodoValue));
        // After moving forward again and idling, the count is still 2: the week already fetched is
        // shown from memory.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, recebidos("taxista/resumoGanhos").size());

        // Choosing the tab again starts over
        semanal(tela);
        esperar(() -> recebidos("taxista/resumoGanhos").size() == 3);
    }

    /**
     * Hidden values draw the bars in colour 0 with no highlight; showing them again restores
     * primary5 and today's highlight.
     */
    @Test
    public void valoresEscondidosApagamAsBarras() throws Exception {
        AtividadesActivity tela = abrir();
        tela.findViewById(R.id.btnVisibilidade).performClick();
        BarChart grafico = semanal(tela);
        assertEquals(0, grafico.getBarData().getDataSet().getColor(0));
        assertNull(grafico.getHighlighted());
        assertTrue(visivel(tela, R.id.viewSobreposicaoGanhosPeriodo));

        tela.findViewById(R.id.btnVisibilidade).performClick();
        assertEquals(ContextCompat.getColor(ctx, R.color.primary5), grafico.getBarData().getDataSet().getColor(0));
        assertEquals(indiceHoje(), (int) grafico.getHighlighted()[0].getX());
    }

    @Test
    public void resumoRecusadoMostraOErroDoServidor() throws Exception {
        Apoio.logar(ctx, "102", "api-token-maria-102");
        AtividadesActivity tela = abrir();
        tela.findViewById(R.id.layTabMensal).performClick();
        // For 102 the monthly tab shows the server's refusal text inside erroObterDados.
        String erro = ctx.getString(R.string.erroObterDados, "Sem ganhos registrados no período.");
        esperar(() -> erro.equals(texto(tela, R.id.txtResumoIndisponivel)));
    }

    @Test
    public void cartoesAbremExtratoEGanhosNoPeriodo() throws Exception {
        AtividadesActivity tela = abrir();
        esperar(() -> visivel(tela, R.id.layCreditos));
        tela.findViewById(R.id.layCreditos).performClick();
        // The credits card starts the statement screen, which is opened with that same intent and
        // starts on "Esta semana".
        Intent intent = shadowOf(tela).getNextStartedActivity();
        ExtratoActivity extrato = abrir(ExtratoActivity.class, intent);
        assertEquals("Extrato", texto(extrato, R.id.txtHeader));
        assertEquals("Esta semana", texto(extrato, R.id.txtPeriodo));

        tela.findViewById(R.id.layResumo).performClick();
        MeusGanhosActivity ganhos = abrir(MeusGanhosActivity.class, shadowOf(tela).getNextStartedActivity());
        assertEquals("Meus ganhos", texto(ganhos, R.id.txtHeader));
        assertEquals("Hoje", texto(ganhos, R.id.txtPeriodo));

        tela.findViewById(R.id.layTabMensal).performClick();
        tela.findViewById(R.id.layExtrato).performClick();
        // With the monthly tab selected, the statement intent carries "M" as MEUS_GANHOS_PERIODO.
        assertEquals("M", shadowOf(tela).getNextStartedActivity().getStringExtra("MEUS_GANHOS_PERIODO"));
    }

    @Test
    public void avaliarOAppRegistraEAbreALoja() throws Exception {
        // Setting mostrar makes the server offer the app review on the next load.
        pendentes().getAsJsonObject("app_review").addProperty("mostrar", true);
        AtividadesActivity tela = abrir();
        esperar(() -> visivel(tela, R.id.layInAppReview));
        // Rating hides the card at once, then opens the store page for this package and records
        // the action AVALIAR.
        tela.findViewById(R.id.btnInAppReviewAvaliar).performClick();
        assertFalse(visivel(tela, R.id.layInAppReview));
        esperar(() -> shadowOf(tela).peekNextStartedActivity() != null);
        Intent loja = shadowOf(tela).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, loja.getAction());
        assertEquals("market://details?id=" + ctx.getPackageName(), loja.getDataString());
        assertEquals("AVALIAR", recebidos("taxista/acaoAppReview").get(0).getAsJsonObject().get("acao").getAsString());
        // A screen opened after the answers have arrived does not show the card again.
        AtividadesActivity depois = abrir();
        Apoio.esperarRespostas();
        assertFalse(visivel(depois, R.id.layInAppReview));

        // Offered again, and closed
        pendentes().getAsJsonObject("app_review").addProperty("mostrar", true);
        AtividadesActivity outra = abrir();
        esperar(() -> visivel(outra, R.id.layInAppReview));
        outra.findViewById(R.id.imgInAppReviewClose).performClick();
        assertFalse(visivel(outra, R.id.layInAppReview));
        // Closing the card records FECHAR as the second action.
        esperar(() -> recebidos("taxista/acaoAppReview").size() == 2);
        assertEquals("FECHAR", recebidos("taxista/acaoAppReview").get(1).getAsJsonObject().get("acao").getAsString());
    }

    @Test
    public void notaNpsAbreOModalQueEnviaAResposta() throws Exception {
        pendentes().addProperty("nps_mostrar", true);
        AtividadesActivity tela = abrir();
        esperar(() -> visivel(tela, R.id.layNPSReviewTecladoNumerico));
        // Pressing digit 8 starts the NPS modal for a result with request code 1510.
        tela.findViewById(R.id.btnTecladoNumericoDigito8).performClick();
        ShadowActivity.IntentForResult pedido = shadowOf(tela).getNextStartedActivityForResult();
        assertEquals(1510, pedido.requestCode);

        NPSReviewModalActivity modal = abrir(NPSReviewModalActivity.class, pedido.intent);
        assertEquals("Sua nota: 8", texto(modal, R.id.txtNotaNPS));
        ((EditText) modal.findViewById(R.id.edtJustificativaNPS)).setText("Atende bem");
        modal.findViewById(R.id.btnEnviarNPS).performClick();
        esperar(modal::isFinishing);
        JsonObject enviado = recebidos("taxista/avaliacaoNPS").get(0).getAsJsonObject();
        assertEquals(8, enviado.get("nota").getAsInt());
        assertEquals("Atende bem", enviado.get("justificativa").getAsString());

        // Feeding the modal's result back hides the NPS card and leaves digit 8 selected.
        shadowOf(tela).receiveResult(pedido.intent, shadowOf(modal).getResultCode(), shadowOf(modal).getResultIntent());
        assertFalse(visivel(tela, R.id.layNPSReview));
        assertTrue(tela.findViewById(R.id.btnTecladoNumericoDigito8).isSelected());
        AtividadesActivity depois = abrir();
        Apoio.esperarRespostas();
        assertFalse(visivel(depois, R.id.layNPSReview));
    }

    @Test
    public void fecharONpsEnviaARecusa() throws Exception {
        pendentes().addProperty("nps_mostrar", true);
        AtividadesActivity tela = abrir();
        esperar(() -> visivel(tela, R.id.layNPSReview));
        // Closing the NPS card sends an answer with negado true.
        tela.findViewById(R.id.imgNPSReviewClose).performClick();
        esperar(() -> !visivel(tela, R.id.layNPSReview));
        assertTrue(recebidos("taxista/avaliacaoNPS").get(0).getAsJsonObject().get("negado").getAsBoolean());
    }

    @Test
    public void respostaNpsNaoEntregueFicaPendenteEEReenviada() throws Exception {
        // With npsIndisponivel set the server does not accept the answer: the modal still
        // finishes, the answer stays PENDING and the result asks the caller to close the popup.
        servidor.dados.addProperty("npsIndisponivel", true);
        Intent intent = new Intent(ctx, NPSReviewModalActivity.class).putExtra("NPS_DIGITO_SELECIONADO", 9);
        NPSReviewModalActivity modal = abrir(NPSReviewModalActivity.class, intent);
        ((EditText) modal.findViewById(R.id.edtJustificativaNPS)).setText("Demora");
        modal.findViewById(R.id.btnEnviarNPS).performClick();
        esperar(modal::isFinishing);
        TaxiSetupObj taxiObj = TaxiSetupObj.carregar(ctx);
        assertEquals(NPSAcaoPendenteEnum.PENDING, taxiObj.getNPSAcaoPendente(ctx));
        assertTrue(shadowOf(modal).getResultIntent().getBooleanExtra("DEVE_FECHAR_POPUP_MODAL", false));

        servidor.dados.addProperty("npsIndisponivel", false);
        pendentes().addProperty("nps_mostrar", true);
        // Opening the screen once the server accepts again sends the kept answer (score 9,
        // "Demora") as the second entry, sets the state to NONE and keeps the card hidden even
        // though nps_mostrar is set.
        AtividadesActivity tela = abrir();
        esperar(() -> taxiObj.getNPSAcaoPendente(ctx) == NPSAcaoPendenteEnum.NONE);
        JsonObject reenviado = recebidos("taxista/avaliacaoNPS").get(1).getAsJsonObject();
        assertEquals(9, reenviado.get("nota").getAsInt());
        assertEquals("Demora", reenviado.get("justificativa").getAsString());
        assertFalse(visivel(tela, R.id.layNPSReview));
    }

    @Test
    public void pushDeCreditoAtualizaAsEstatisticas() throws Exception {
        // A screen is opened and destroyed first, so the pushes below arrive after an earlier
        // screen is gone.
        Robolectric.buildActivity(AtividadesActivity.class).setup().pause().stop().destroy();
        AtividadesActivity tela = abrir();
        esperar(() -> texto(tela, R.id.txtCreditosValue).equals("R$ 30,00"));
        servidor.dados.getAsJsonObject("estatisticas").getAsJsonObject("101").addProperty("saldoCreditos", 80.0);
        // A push of another type also fetches the statistics again, making the second request.
        Apoio.entregarPush("OUTRO");
        esperar(() -> recebidos("taxista/estatisticas").size() == 2);

        // A credit push makes the third statistics request, and the open screen shows the new
        // balance of R$ 80,00.
        Apoio.entregarPush(PushObjFactory.TIPO_MCH_PAY_OPERACAO_CREDITO);
        esperar(() -> texto(tela, R.id.txtCreditosValue).equals("R$ 80,00"));
        assertEquals(3, recebidos("taxista/estatisticas").size());
    }
}
