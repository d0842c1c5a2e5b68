package br.com.pelrenia.taxi.drivermachine.taxista;

import static br.com.pelrenia.taxi.drivermachine.Apoio.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.pelrenia.taxi.drivermachine.Apoio;
import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.pelrenia.taxi.drivermachine.servidor.ServidorStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DesafiosTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private ServidorStandIn servidor;

    @Before
    public void iniciar() throws Exception {
        Apoio.novoProcesso();
        servidor = Apoio.iniciarServidor(ctx);
        Apoio.logar(ctx, "101", "api-token-joao-101");
        ConfiguracaoTaxistaSetupObj.carregar(ctx).setSiglaMoeda("R$");
    }

    @After
    public void parar() throws Exception {
        servidor.parar();
    }

    @Test
    public void explorar() throws Exception {
        DesafiosActivity tela = Robolectric.buildActivity(DesafiosActivity.class, new Intent(ctx, DesafiosActivity.class)).setup().get();
        RecyclerView atuais = tela.findViewById(R.id.recyclerAtuais);
        esperar(() -> atuais.getAdapter().getItemCount() > 0);
        View scroll = tela.findViewById(R.id.scrollListas);
        System.out.println("scroll w=" + scroll.getWidth() + " x=" + scroll.getScrollX() + " atual w=" + tela.findViewById(R.id.scrollAbaAtual).getWidth()
                + " children=" + atuais.getChildCount() + " clAtual vis=" + tela.findViewById(R.id.clAbaAtual).getVisibility());
        View card = atuais.getChildAt(0);
        System.out.println(((TextView) card.findViewById(R.id.txtNome)).getText() + " | " + ((TextView) card.findViewById(R.id.txtPeriodo)).getText()
                + " | " + ((TextView) card.findViewById(R.id.txtRecompensa)).getText() + " | " + ((TextView) card.findViewById(R.id.txtProgresso)).getText());
    }
}
