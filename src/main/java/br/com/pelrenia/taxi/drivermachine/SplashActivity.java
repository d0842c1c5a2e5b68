/*
 * Routes at launch by the saved login flag, then finishes so that back from the next screen does
 * not return here.
 */
package br.com.pelrenia.taxi.drivermachine;

import android.content.Intent;
import android.os.Bundle;

import br.com.pelrenia.taxi.drivermachine.obj.GCM.MessageController;
import br.com.pelrenia.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.pelrenia.taxi.drivermachine.taxista.LoginTaxistaActivity;
import br.com.pelrenia.taxi.drivermachine.taxista.MainTaxistaActivity;

/**
 * Opens the login screen for a driver who is not logged in, the main screen otherwise, starting
 * the logged-in driver's services as the login does.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        boolean logado = TaxiSetupObj.carregar(this).getLogado();
        if (logado) {
            // Services start before the main screen opens, so they run even though no login step
            // started them this time.
            MessageController.getInstance(this).iniciarServicos();
        }
        startActivity(new Intent(this, logado ? MainTaxistaActivity.class : LoginTaxistaActivity.class));
        finish();
    }
}
