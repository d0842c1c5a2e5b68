/*
 * Robolectric tests of the login, session-token and forgot-password screens, run against a
 * ServidorStandIn that iniciar starts fresh for each test. entrar and pedirSenha open a screen,
 * fill its fields and press its button. The tests then wait, with Apoio.esperar, for the screen to
 * finish or for a dialog message, and check TaxiSetupObj or servidor.dados. One test swaps in a
 * server that delays the configuration, to follow the slow path from login through the preferences
 * to the map. LoginFacade's identity login is static, so iniciar clears it before each test.
 */
package br.com.pelrenia.taxi.drivermachine.taxista;

import static br.com.pelrenia.taxi.drivermachine.Apoio.esperar;
import static br.com.pelrenia.taxi.drivermachine.Apoio.mensagemDialogo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import br.com.pelrenia.taxi.drivermachine.Apoio;
import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.pelrenia.taxi.drivermachine.servidor.ServidorStandIn;
import br.com.pelrenia.taxi.drivermachine.util.LoginFacade;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private ServidorStandIn servidor;

    @Before
    public void iniciar() throws Exception {
        Apoio.novoProcesso();
        // Cleared so the value set by the identity test doesn't reach the others.
        LoginFacade.setIdentityLogin(null);
        servidor = Apoio.iniciarServidor(ctx);
    }

    @After
    public void parar() throws Exception {
        servidor.parar();
    }

    private LoginTaxistaActivity entrar(String login, String senha) {
        LoginTaxistaActivity tela = Robolectric.buildActivity(LoginTaxistaActivity.class).setup().get();
        ((EditText) tela.findViewById(R.id.edtLogin)).setText(login);
        ((EditText) tela.findViewById(R.id.edtSenha)).setText(senha);
        tela.findViewById(R.id.btnEntrar).performClick();
        return tela;
    }

    @Test
    public void loginComTaxistaConhecido() throws Exception {
        LoginTaxistaActivity tela = entrar("joao", "1234");
        // The login screen finishes only after a successful login.
        esperar(tela::isFinishing);
        TaxiSetupObj taxiObj = TaxiSetupObj.carregar(ctx);
        assertTrue(taxiObj.getLogado());
        assertEquals("101", taxiObj.getTaxistaID());
        assertEquals("api-token-joao-101", taxiObj.getApiToken());
        // Without an identity login, session tokens stay off; compare the identity test, where
        // they are on.
        assertFalse(taxiObj.isEnableSessionToken());
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void configuracaoLentaLevaPelasPreferenciasAoMapa() throws Exception {
        // The default server is stopped and replaced by a subclass; only paths containing
        // "/configuracao" get a 2 s header delay.
        servidor.parar();
        servidor = new ServidorStandIn() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The configuration answers two seconds after it is asked.
                return super.dispatch(request).setHeadersDelay(request.getPath().contains("/configuracao") ? 2 : 0, TimeUnit.SECONDS);
            }
        };
        // The app is pointed at the new server through the url_api preference, set to the address
        // iniciar returns.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("url_api", servidor.iniciar(0)).commit();
        LoginTaxistaActivity login = entrar("joao", "1234");
        esperar(login::isFinishing);
        // Follows the intent the login started, which leads to PreferenciasCorridaActivity.
        PreferenciasCorridaActivity tela = Robolectric.buildActivity(PreferenciasCorridaActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // Waits until the delayed configuration has arrived, shown by the discount list being set.
        esperar(() -> ConfiguracaoTaxistaSetupObj.carregar(ctx).getLista_desconto() != null);
        tela.findViewById(R.id.btnConfirmarDados).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> shadowOf(tela).peekNextStartedActivity() != null);
        // Confirming the preferences leads to the map screen.
        assertEquals(MainTaxistaActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void senhaErradaMostraARecusaEFica() throws Exception {
        LoginTaxistaActivity tela = entrar("joao", "errada");
        // The server's refusal is shown in a dialog, and the screen stays open.
        esperar(() -> "Login ou senha inválidos.".equals(mensagemDialogo()));
        assertFalse(tela.isFinishing());
        assertFalse(TaxiSetupObj.carregar(ctx).getLogado());
    }

    @Test
    public void identityLoginGuardaEValidaOSessionToken() throws Exception {
        LoginFacade.setIdentityLogin("joao@exemplo.com.br");
        LoginTaxistaActivity tela = entrar("joao", "1234");
        esperar(tela::isFinishing);
        TaxiSetupObj taxiObj = TaxiSetupObj.carregar(ctx);
        String token = taxiObj.getSessionToken();
        assertTrue(taxiObj.isEnableSessionToken());
        assertNotNull(token);
        // The server keeps active tokens as keys of "sessoes".
        assertTrue(servidor.dados.getAsJsonObject("sessoes").has(token));

        // One-element arrays let the lambdas write results that the wait conditions then read.
        Serializable[] renovado = {null};
        LoginFacade.getInstance(ctx).renovarSessionToken((erro, obj) -> renovado[0] = obj);
        esperar(() -> renovado[0] != null);
        // Renewing gives a token different from the first one.
        assertNotEquals(token, taxiObj.getSessionToken());

        String novo = taxiObj.getSessionToken();
        boolean[] expirado = {false};
        // The cast selects the ICallback overload for the lambda; expirado becomes true only when
        // no error comes back.
        LoginFacade.expirarSessionToken(ctx, novo, (br.com.pelrenia.taxi.drivermachine.servico.core.ICallback) (erro, obj) -> expirado[0] = erro == null);
        esperar(() -> expirado[0]);
        // After expiry, the server no longer lists the token.
        assertFalse(servidor.dados.getAsJsonObject("sessoes").has(novo));
    }

    @Test
    public void esqueceuSenhaAbreDoLoginEVoltaAEle() {
        LoginTaxistaActivity login = Robolectric.buildActivity(LoginTaxistaActivity.class).setup().get();
        login.findViewById(R.id.btnEsqueceuSenha).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        EsqueceuSenhaActivity tela = Robolectric.buildActivity(EsqueceuSenhaActivity.class, intent).setup().get();
        // Back is sent as a down and an up, as a key press would be; the screen then starts the
        // login screen and finishes.
        tela.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tela.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Intent volta = shadowOf(tela).getNextStartedActivity();
        assertEquals(LoginTaxistaActivity.class.getName(), volta.getComponent().getClassName());
        assertTrue(tela.isFinishing());
    }

    private EsqueceuSenhaActivity pedirSenha(String email) {
        EsqueceuSenhaActivity tela = Robolectric.buildActivity(EsqueceuSenhaActivity.class).setup().get();
        ((EditText) tela.findViewById(R.id.edtEmail)).setText(email);
        tela.findViewById(R.id.btnEnviarEmail).performClick();
        return tela;
    }

    @Test
    public void esqueceuSenhaEnviaEFechaNoOk() throws Exception {
        EsqueceuSenhaActivity tela = pedirSenha("joao@exemplo.com.br");
        esperar(() -> mensagemDialogo() != null && mensagemDialogo().contains("joao@exemplo.com.br"));
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the OK button posted, so the finish is visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tela.isFinishing());
    }

    @Test
    public void esqueceuSenhaVazioOuDesconhecido() throws Exception {
        // A blank " " counts as empty; the message is checked at once, with no wait, so this check
        // happens on the screen before any request.
        pedirSenha(" ");
        assertEquals(ctx.getString(R.string.emailObrigatorios), mensagemDialogo());
        EsqueceuSenhaActivity tela = pedirSenha("ninguem@exemplo.com.br");
        // An unknown e-mail gets the server's message, and the screen stays open.
        esperar(() -> "E-mail não cadastrado.".equals(mensagemDialogo()));
        assertFalse(tela.isFinishing());
    }
}
