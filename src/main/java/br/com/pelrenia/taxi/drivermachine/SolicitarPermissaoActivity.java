/*
 * Runs one runtime permission request. onCreate asks for fine and coarse location when the extra
 * says so and otherwise closes at once. The result callback restarts location retrieval and
 * closes.
 */
package br.com.pelrenia.taxi.drivermachine;

import android.Manifest;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import br.com.pelrenia.taxi.drivermachine.util.location.LocationGooglePlayRetriever;

/**
 * Asks the driver for the permission its extra names, then closes.
 */
public class SolicitarPermissaoActivity extends BaseActivity {

    public static final String INTENT_TIPO_PERMISSAO = "tipo_permissao";
    public static final int TIPO_PERMISSAO_LOCALIZACAO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or unknown extra reads as 0, and the screen just finishes.
        if (getIntent().getIntExtra(INTENT_TIPO_PERMISSAO, 0) == TIPO_PERMISSAO_LOCALIZACAO) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, TIPO_PERMISSAO_LOCALIZACAO);
        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Retrieval is restarted whatever the driver answered; the grant results are not checked
        // here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LocationGooglePlayRetriever.getInstance(this).startRetrieval();
        finish();
    }
}
