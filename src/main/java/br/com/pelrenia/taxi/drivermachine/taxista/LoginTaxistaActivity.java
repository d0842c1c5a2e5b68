package br.com.pelrenia.taxi.drivermachine.taxista;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import br.com.pelrenia.taxi.drivermachine.BaseActivity;
import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.util.Util;

/**
 * The login form: login, password and enter.
 */
public class LoginTaxistaActivity extends BaseActivity {

    private EditText edtLogin, edtSenha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        edtLogin = findViewById(R.id.edtLogin);
        edtSenha = findViewById(R.id.edtSenha);
        Button btnEntrar = findViewById(R.id.btnEntrar);
        btnEntrar.setOnClickListener(v -> entrar());
    }

    private void entrar() {
        String login = edtLogin.getText().toString().trim();
        String senha = edtSenha.getText().toString();
        if (Util.ehVazio(login) || Util.ehVazio(senha)) {
            Util.showMessageAviso(this, R.string.loginSenhaObrigatorios);
        }
    }
}
