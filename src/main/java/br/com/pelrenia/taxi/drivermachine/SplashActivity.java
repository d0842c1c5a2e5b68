package br.com.pelrenia.taxi.drivermachine;

import android.content.Intent;
import android.os.Bundle;

import br.com.pelrenia.taxi.drivermachine.taxista.LoginTaxistaActivity;

/**
 * Opens the login screen for a driver who is not logged in.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        startActivity(new Intent(this, LoginTaxistaActivity.class));
        finish();
    }
}
