/*
 * Checks how MotivoCancelamentoAdapter builds its rows. Each test stores a ride setup in shared
 * preferences, builds a fresh adapter over two reasons parsed from JSON, and inspects the row view
 * that getView returns. The first reason's row is enabled or disabled, and shows or hides a
 * condition message, according to how far the stored pickup wait has run. The second reason's row
 * is the control: it stays enabled and shows the chosen selection.
 */
package br.com.pelrenia.taxi.drivermachine.taxista.corridasadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.TextView;

import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.obj.json.MotivoCancelamentoObj.MotivoCancelamentoJson;
import br.com.pelrenia.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MotivoCancelamentoAdapterTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Gson parses the unquoted keys and single-quoted values because fromJson reads leniently.
     * Index 0 carries condicaoCancelamento 'R' and is the row under test; index 1 carries 'N'.
     */
    private final MotivoCancelamentoJson[] motivos = new Gson().fromJson("[{id:'1',motivo:'Passageiro não apareceu',"
            + "condicaoCancelamento:'R'},{id:'2',motivo:'Pneu furado',condicaoCancelamento:'N'}]",
            MotivoCancelamentoJson[].class);

    /**
     * The proximity reason's row, with the ride as the phone stored it: a 120 s wait at the pickup
     * whose countdown started at inicioContagem (0: not yet).
     */
    private View proximidade(long inicioContagem) {
        // The setup goes into the drivermachine_setup file under the class name and is committed
        // synchronously, so the adapter built on the next line sees this wait and start time.
        // Every call overwrites what an earlier call stored.
        ctx.getSharedPreferences("drivermachine_setup", Context.MODE_PRIVATE).edit()
                .putString(SolicitacaoSetupObj.class.getName(), "{bandeira_chamada:{tempoEsperaPartida:120},"
                        + "tempoCountdownIniciado:" + inicioContagem + "}").commit();
        // A null convertView makes the adapter inflate a new row; the FrameLayout only serves as
        // its parent.
        return new MotivoCancelamentoAdapter(ctx, motivos).getView(0, null, new FrameLayout(ctx));
    }

    /**
     * A row passes when the reason's enabled state equals liberado and the condition text is
     * visible with exactly mensagem, or gone when mensagem is null.
     */
    private static void assertCondicao(View linha, boolean liberado, String mensagem) {
        assertEquals(liberado, linha.findViewById(R.id.motivoCancelamento).isEnabled());
        TextView condicao = linha.findViewById(R.id.condicaoCancelamento);
        assertEquals(mensagem != null ? View.VISIBLE : View.GONE, condicao.getVisibility());
        if (mensagem != null) {
            assertEquals(mensagem, condicao.getText().toString());
        }
    }

    @Test
    public void antesDaContagemOMotivoPorProximidadeMandaAoEmbarque() {
        View linha = proximidade(0);
        assertCondicao(linha, false, ctx.getString(R.string.vaParaEmbarque));
        MotivoCancelamentoAdapter adapter = new MotivoCancelamentoAdapter(ctx, motivos);
        // Selecting position 1 must check that row, even though row 0 stays disabled.
        adapter.setOpcaoSelecionada(1);
        CheckedTextView outro = adapter.getView(1, null, new FrameLayout(ctx)).findViewById(R.id.motivoCancelamento);
        assertEquals("Pneu furado", outro.getText().toString());
        assertTrue(outro.isEnabled() && outro.isChecked());
    }

    @Test
    public void duranteAEsperaOMotivoPorProximidadeAguarda() {
        // The countdown started 90 s ago against a 120 s wait, so 30 s remain and the row is still
        // blocked with the wait message.
        assertCondicao(proximidade(System.currentTimeMillis() - 90000), false, ctx.getString(R.string.aguardeTempoEmbarque));
    }

    @Test
    public void aposAEsperaOMotivoPorProximidadeFicaLiberado() {
        // By the time the adapter reads the clock, 120 s plus a few milliseconds have passed, so
        // the wait is over and no message shows.
        assertCondicao(proximidade(System.currentTimeMillis() - 120000), true, null);
    }
}
