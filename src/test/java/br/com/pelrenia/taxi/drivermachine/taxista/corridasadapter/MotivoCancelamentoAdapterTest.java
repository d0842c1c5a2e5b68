package br.com.pelrenia.taxi.drivermachine.taxista.corridasadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

    private View linha(MotivoCancelamentoAdapter adapter, int pos) {
        return adapter.getView(pos, null, new FrameLayout(ctx));
    }

    @Test
    public void motivoPorProximidadeSoLiberaAposAEspera() {
        MotivoCancelamentoJson[] motivos = new Gson().fromJson("[{id:'1',motivo:'Passageiro não apareceu',"
                + "condicaoCancelamento:'R'},{id:'2',motivo:'Pneu furado',condicaoCancelamento:'N'}]",
                MotivoCancelamentoJson[].class);
        SolicitacaoSetupObj setup = SolicitacaoSetupObj.carregar(ctx);
        setup.setBandeira_chamada(new SolicitacaoSetupObj.BandeiraChamada());
        setup.getBandeira_chamada().setTempoEsperaPartida(120);
        MotivoCancelamentoAdapter adapter = new MotivoCancelamentoAdapter(ctx, motivos);
        adapter.setOpcaoSelecionada(1);

        CheckedTextView outro = linha(adapter, 1).findViewById(R.id.motivoCancelamento);
        assertEquals("Pneu furado", outro.getText().toString());
        assertTrue(outro.isEnabled() && outro.isChecked());

        // Before the countdown: go to the pickup.
        View proximidade = linha(adapter, 0);
        assertFalse(((CheckedTextView) proximidade.findViewById(R.id.motivoCancelamento)).isEnabled());
        assertEquals(ctx.getString(R.string.vaParaEmbarque),
                ((TextView) proximidade.findViewById(R.id.condicaoCancelamento)).getText().toString());

        // 90 s into a 120 s wait: wait.
        setup.setTempoCountdownIniciado(System.currentTimeMillis() - 90000);
        proximidade = linha(adapter, 0);
        assertFalse(((CheckedTextView) proximidade.findViewById(R.id.motivoCancelamento)).isEnabled());
        assertEquals(ctx.getString(R.string.aguardeTempoEmbarque),
                ((TextView) proximidade.findViewById(R.id.condicaoCancelamento)).getText().toString());

        // Wait over: enabled, no message.
        setup.setTempoCountdownIniciado(System.currentTimeMillis() - 120000);
        proximidade = linha(adapter, 0);
        assertTrue(((CheckedTextView) proximidade.findViewById(R.id.motivoCancelamento)).isEnabled());
        assertEquals(View.GONE, proximidade.findViewById(R.id.condicaoCancelamento).getVisibility());
    }
}
