/*
 * Robolectric tests of the launch flow. ChooseActivity, started from the launcher intent, hands
 * over to SplashActivity and then to LoginTaxistaActivity, and proxima follows each started intent
 * as Android would. Other tests cover the no-network dialog, renewal of the push token when a
 * version is stored, the first login sending the push token to ServidorStandIn, and rejection of a
 * login with an empty password. Dialogs and started intents are read right after setup, because
 * Robolectric holds them until read.
 */
package br.com.pelrenia.taxi.drivermachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import br.com.pelrenia.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.pelrenia.taxi.drivermachine.servidor.ServidorStandIn;
import br.com.pelrenia.taxi.drivermachine.taxista.LoginTaxistaActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * The same action and category the home screen sends, so ChooseActivity is reached as the
     * app's entry point.
     */
    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** Opens the screen that the activity started last, as Android would. */
    static Activity proxima(Activity origem) {
        // getNextStartedActivity removes the intent it returns, so each call follows the next
        // screen started.
        Intent intent = shadowOf(origem).getNextStartedActivity();
        // setup runs create, start and resume, so each screen's own forwarding to the next one
        // happens here.
        return Robolectric.buildActivity(shadowOf(intent).getIntentClass().asSubclass(Activity.class), intent)
                .setup().get();
    }

    @Test
    public void abreDoLancadorAteOLogin() {
        Activity choose = Robolectric.buildActivity(ChooseActivity.class, launcher()).setup().get();
        // ChooseActivity finishes itself once it has started the next screen.
        assertTrue(choose.isFinishing());
        Activity splash = proxima(choose);
        assertTrue(splash instanceof SplashActivity);
        assertTrue(proxima(splash) instanceof LoginTaxistaActivity);
    }

    @Test
    public void semRedeAvisaEFechaNoOk() {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the test makes the device look offline to the app.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity choose = Robolectric.buildActivity(ChooseActivity.class, launcher()).setup().get();
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(ctx.getString(R.string.deviceNotOnline),
                ((TextView) dialogo.findViewById(android.R.id.message)).getText().toString());
        // While offline no screen is started; the app waits on the dialog.
        assertNull(shadowOf(choose).getNextStartedActivity());
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(choose.isFinishing());
    }

    @Test
    public void versaoNovaRenovaOTokenDePush() {
        FcmConfigObj fcm = FcmConfigObj.carregar(ctx);
        fcm.setToken("antigo");
        // With a version stored, launching is expected to replace it with 1206 and to fetch a
        // token different from the old one.
        fcm.setVersion(1205);
        fcm.salvar(ctx);
        Robolectric.buildActivity(ChooseActivity.class, launcher()).setup();
        FcmConfigObj renovado = FcmConfigObj.carregar(ctx);
        assertEquals(1206, renovado.getVersion());
        assertNotEquals("antigo", renovado.getToken());
    }

    @Test
    public void semVersaoGuardadaNaoRenova() {
        Robolectric.buildActivity(ChooseActivity.class, launcher()).setup();
        // With nothing stored, the version stays 0 and no token is fetched.
        assertEquals(0, FcmConfigObj.carregar(ctx).getVersion());
        assertNull(FcmConfigObj.carregar(ctx).getToken());
    }

    @Test
    public void naPrimeiraVezOLoginEnviaOTokenDePush() throws Exception {
        ServidorStandIn servidor = Apoio.iniciarServidor(ctx);
        // Providers are created and started services run before the first screen, as at a real
        // process start.
        Apoio.iniciarProcesso(ctx);
        Activity choose = Robolectric.buildActivity(ChooseActivity.class, launcher()).setup().get();
        Activity login = proxima(proxima(choose));
        ((EditText) login.findViewById(R.id.edtLogin)).setText("joao");
        ((EditText) login.findViewById(R.id.edtSenha)).setText("1234");
        login.findViewById(R.id.btnEntrar).performClick();
        // recebidos is keyed by request path, each entry an array of the bodies received; the test
        // waits until authentication has been received.
        Apoio.esperar(() -> servidor.dados.getAsJsonObject("recebidos").has("taxista/autenticar"));
        JsonObject enviado = servidor.dados.getAsJsonObject("recebidos").getAsJsonArray("taxista/autenticar").get(0).getAsJsonObject();
        assertTrue(enviado.has("user_id"));
        // The login sends the stored push token in the user_id field.
        assertEquals(FcmConfigObj.carregar(ctx).getToken(), enviado.get("user_id").getAsString());
        servidor.parar();
    }

    @Test
    public void loginVazioERecusado() {
        LoginTaxistaActivity login = Robolectric.buildActivity(LoginTaxistaActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtLogin)).setText("joao");
        // Only the login is filled in; the empty password alone triggers the required-fields
        // message.
        login.findViewById(R.id.btnEntrar).performClick();
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(ctx.getString(R.string.loginSenhaObrigatorios),
                ((TextView) dialogo.findViewById(android.R.id.message)).getText().toString());
    }
}
