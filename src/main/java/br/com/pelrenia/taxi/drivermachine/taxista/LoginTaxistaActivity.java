/*
 * Login screen. entrar checks the fields and sends the credentials with the FCM token through
 * LoginFacade. On success, logado stores the driver in TaxiSetupObj, and once MessageController
 * has started the services it opens the ride preferences and closes itself. Any failure leaves the
 * screen as it is.
 */
package br.com.pelrenia.taxi.drivermachine.taxista;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import br.com.pelrenia.taxi.drivermachine.BaseActivity;
import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.cadastro.CadastroBaseActivity;
import br.com.pelrenia.taxi.drivermachine.obj.GCM.MessageController;
import br.com.pelrenia.taxi.drivermachine.obj.json.AutenticarTaxistaObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.pelrenia.taxi.drivermachine.util.LoginFacade;
import br.com.pelrenia.taxi.drivermachine.util.Util;

/**
 * The login form: login, password and enter, with the links to password recovery and sign-up.
 */
public class LoginTaxistaActivity extends BaseActivity {

    /**
     * Intent extra key; when it is true, the screen opens with the inactivity logout notice.
     */
    public static final String LOGOUT_INATIVIDADE = "logout_inatividade";

    private EditText edtLogin, edtSenha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        edtLogin = findViewById(R.id.edtLogin);
        edtSenha = findViewById(R.id.edtSenha);
        Button btnEntrar = findViewById(R.id.btnEntrar);
        btnEntrar.setOnClickListener(v -> entrar());
        findViewById(R.id.btnEsqueceuSenha).setOnClickListener(
                v -> startActivity(new Intent(this, EsqueceuSenhaActivity.class)));
        findViewById(R.id.btnCadastrar).setOnClickListener(v -> CadastroBaseActivity.abrirTelaDeCadastro(this));
        if (getIntent().getBooleanExtra(LOGOUT_INATIVIDADE, false)) {
            Util.showMessageAviso(this, R.string.logoutInatividade);
        }
    }

    private void entrar() {
        // The login is trimmed but the password is kept as typed, so spaces in it count.
        String login = edtLogin.getText().toString().trim();
        String senha = edtSenha.getText().toString();
        // Both fields must be filled before any request goes out.
        if (Util.ehVazio(login) || Util.ehVazio(senha)) {
            Util.showMessageAviso(this, R.string.loginSenhaObrigatorios);
            return;
        }
        AutenticarTaxistaObj credenciais = new AutenticarTaxistaObj();
        credenciais.setLogin(login);
        credenciais.setSenha(senha);
        // user_id carries the FCM token read from FcmConfigObj.
        credenciais.setUser_id(FcmConfigObj.carregar(this).getToken());
        // A refusal was already shown by the service: the form stays.
        LoginFacade.getInstance(this).doLogin(credenciais, (msgErro, obj) -> {
            // Only a delivery with no error, a non-null object and isSuccess counts; a null object
            // with a null error, for instance, is ignored.
            if (msgErro == null && obj != null && ((AutenticarTaxistaObj) obj).isSuccess()) {
                logado((AutenticarTaxistaObj) obj, login, senha);
            }
        });
    }

    private void logado(AutenticarTaxistaObj resposta, String login, String senha) {
        // The answer's data, the typed login and password, and logado set to true are all written
        // to TaxiSetupObj and saved before iniciarServicos is called.
        TaxiSetupObj taxiObj = TaxiSetupObj.carregar(this);
        taxiObj.setTaxistaID(resposta.getResponse().getId());
        taxiObj.setApiToken(resposta.getResponse().getApiToken());
        taxiObj.setLogin(login);
        taxiObj.setSenha(senha);
        taxiObj.setFiltros_pagamento(resposta.getResponse().getFiltros_pagamento());
        taxiObj.setFiltros_solicitacao(resposta.getResponse().getFiltros_solicitacao());
        taxiObj.setDesconto_maximo(resposta.getResponse().getDesconto_maximo());
        taxiObj.setCategorias(resposta.getResponse().getCategorias());
        taxiObj.setLogado(true);
        taxiObj.salvar(this);
        // The preferences screen reads the configuration, so it opens once the configuration has
        // arrived; a failure was already shown by the service: the form stays.
        MessageController.getInstance(this).iniciarServicos(this, (erro, ok) -> {
            // Boolean.TRUE.equals treats both false and null as not ready, without a
            // NullPointerException.
            if (Boolean.TRUE.equals(ok)) {
                // The preferences screen opens the main screen once the driver confirms them.
                startActivity(new Intent(this, PreferenciasCorridaActivity.class)
                        .putExtra(PreferenciasCorridaActivity.CHAMADO_PELO_LOGIN, true));
                // Closing the login keeps back from returning to it from the preferences screen.
                finish();
            }
        });
    }
}
