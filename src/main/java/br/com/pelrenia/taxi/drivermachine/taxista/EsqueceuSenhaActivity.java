/*
 * Sends a password-recovery request for the login typed by the user. The login must be non-empty;
 * it is sent to EsqueciSenhaService together with the stored FCM token, and the reply is handled
 * on the activity's handler. Leaving the screen, by either the header back button or the hardware
 * back key, opens the login activity with the activities above it cleared. Pausing hides the
 * service's progress indicator.
 */
package br.com.pelrenia.taxi.drivermachine.taxista;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.pelrenia.taxi.drivermachine.BaseActivity;
import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.obj.json.EsqueciSenhaObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.pelrenia.taxi.drivermachine.servico.EsqueciSenhaService;
import br.com.pelrenia.taxi.drivermachine.servico.core.ICallback;
import br.com.pelrenia.taxi.drivermachine.util.Util;

import java.io.Serializable;

public class EsqueceuSenhaActivity extends BaseActivity {
    /**
     * Created in onCreate, so it is bound to the main thread's looper and service replies can be
     * posted back to the UI thread through it.
     */
    private Handler handler;
    private EditText edtEmail;
    private Button btnEnviarEmail, btnContinueHeader, btnBackHeader;// Botao de navegacao do header com o titulo "Continuar" custom
    private EsqueciSenhaService serviceEsqueciSenha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.esqueceusenha);
        handler = new Handler();
    }

    @Override
    public void onResume() {
        super.onResume();
        // View lookups and click listeners are set up again on every resume, not once in onCreate,
        // so they are rebound whenever the activity comes back to the foreground.
        inicializarView();
    }

    private void inicializarView() {
        TextView txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(R.string.esqueceu_senha);
        txtHeader.setTextSize(15);
        btnContinueHeader = findViewById(R.id.btnContinueHeader);
        btnContinueHeader.setVisibility(View.INVISIBLE);
        btnBackHeader = findViewById(R.id.btnBackHeader);
        btnBackHeader.setVisibility(View.VISIBLE);
        btnBackHeader.setText(R.string.voltar);
        btnBackHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        btnEnviarEmail = findViewById(R.id.btnEnviarEmail);
        btnEnviarEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!validarEmail())
                    return;

                chamarServicoRecuperacaoSenha();
            }
        });

        edtEmail = findViewById(R.id.edtEmail);
    }

    protected void chamarServicoRecuperacaoSenha() {

        // A new service and callback are built on each send click; serviceEsqueciSenha keeps only
        // the most recent one, which onPause uses.
        serviceEsqueciSenha = new EsqueciSenhaService(this, new ICallback() {

            @Override
            public void callback(final String msgErro, final Serializable resposta) {

                // Executa o tratamento da resposta pelo handler da activity
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Verificacao de sucesso
                        boolean houveErro = true;
                        // A null reply or an unsuccessful one leaves houveErro true and falls
                        // through to the error branch below.
                        if (resposta != null) {
                            EsqueciSenhaObj resp = (EsqueciSenhaObj) resposta;

                            // Se houver sucesso exibe a mensagem retornada
                            // e fecha a tela
                            if (resp.isSuccess()) {
                                houveErro = false;
                                // On success the server's message is shown, and the screen only
                                // closes when that message's callback runs and calls finish.
                                Util.showMessageAviso(EsqueceuSenhaActivity.this, resp.getResponse().getMensagem(), new ICallback() {

                                    @Override
                                    public void callback(final String msgErro, final Serializable resposta) {
                                        finish();
                                    }
                                });
                            }
                        }

                        // Verificao de msg de erro
                        if (houveErro) {
                            // When the error message is empty, nothing is shown and the user stays
                            // on the screen.
                            if (!Util.ehVazio(msgErro))
                                Util.showMessageAviso(EsqueceuSenhaActivity.this, msgErro);
                        }

                    }
                });


            }
        });

        // The FCM token from the saved config is sent as the user id, next to the trimmed login
        // text.
        FcmConfigObj fcmConfigObj = FcmConfigObj.carregar(this);

        EsqueciSenhaObj obj = new EsqueciSenhaObj();
        obj.setUser_id(fcmConfigObj.getToken());
        obj.setLogin(edtEmail.getText().toString().trim());
        serviceEsqueciSenha.enviar(obj);
    }


    @Override
    public void onPause() {
        super.onPause();

        // Stays null until the first send, hence the check.
        if (serviceEsqueciSenha != null) {
            serviceEsqueciSenha.hideProgress();
        }
    }

    protected boolean validarEmail() {

        // Only emptiness of the raw text is checked here; its format is not validated.
        if (Util.ehVazio(edtEmail.getText().toString())) {
            Util.showMessageAviso(this, R.string.emailObrigatorios);
            return false;
        }

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first down event of the back key is tracked and consumed, so the action happens on
        // key up; repeated down events go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only a tracked back release that was not canceled triggers goBack, replacing the default
        // finish behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
            // *** Action go back
            goBack();

            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void goBack() {
        // *** Tela de controle de login
        Intent intent = new Intent(this, LoginTaxistaActivity.class);
        // With CLEAR_TOP, if the login activity is already in the task, the activities above it
        // are removed, so back does not return to this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// Remover back stack

        startActivity(intent);
        finish();
    }
}
