/*
 * Drives a multi-step driver registration wizard in which each subclass is one step. Subclasses
 * report their step through etapaAtual and implement carregarDados and salvarDados, and the base
 * class wires the back button, the header, the step counter and the bottom action button. onClick
 * decides whether to advance, submit or return to the step menu. Submitting first sends the driver
 * data through TratarCadastrarTaxistaService. In new-registration mode the photos are then queued
 * in cadTaxiObj and uploaded by a bound foreground FotosPendentesCadastroService, while in edit
 * mode each photo goes through SalvarFotoService. The static entry points fetch the form data, and
 * in edit mode the stored record, before opening the first screen.
 */
package br.com.pelrenia.taxi.drivermachine.cadastro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.pelrenia.taxi.drivermachine.BuildConfig;
import br.com.pelrenia.taxi.drivermachine.MensagemErroModalActivity;
import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.SimpleBaseFragmentActivity;
import br.com.pelrenia.taxi.drivermachine.gps.GPSDataObj;
import br.com.pelrenia.taxi.drivermachine.obj.GCM.FotosPendentesCadastroService;
import br.com.pelrenia.taxi.drivermachine.obj.GCM.INetworkStatusChangeReceiver;
import br.com.pelrenia.taxi.drivermachine.obj.enumerator.CadastroEtapaEnum;
import br.com.pelrenia.taxi.drivermachine.obj.json.BuscarCadastroTaxistaObj;
import br.com.pelrenia.taxi.drivermachine.obj.json.ObterDadosCadastroObj;
import br.com.pelrenia.taxi.drivermachine.obj.json.SalvarFotoObj;
import br.com.pelrenia.taxi.drivermachine.obj.json.TratarCadastrarTaxistaObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.EmailListSetupObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.pelrenia.taxi.drivermachine.obj.telas.CadTaxiObj;
import br.com.pelrenia.taxi.drivermachine.servico.BuscarCadastroTaxistaService;
import br.com.pelrenia.taxi.drivermachine.servico.ObterDadosCadastroService;
import br.com.pelrenia.taxi.drivermachine.servico.SalvarFotoService;
import br.com.pelrenia.taxi.drivermachine.servico.TratarCadastrarTaxistaService;
import br.com.pelrenia.taxi.drivermachine.servico.core.IBasicCallback;
import br.com.pelrenia.taxi.drivermachine.servico.core.ICallback;
import br.com.pelrenia.taxi.drivermachine.servico.core.ISimpleCallback;
import br.com.pelrenia.taxi.drivermachine.taxista.LoginTaxistaActivity;
import br.com.pelrenia.taxi.drivermachine.util.ConfiguracaoTaxistaUtil;
import br.com.pelrenia.taxi.drivermachine.util.CrashUtil;
import br.com.pelrenia.taxi.drivermachine.util.EnderecoUtil;
import br.com.pelrenia.taxi.drivermachine.util.ManagerUtil;
import br.com.pelrenia.taxi.drivermachine.util.TempoEsperaUtil;
import br.com.pelrenia.taxi.drivermachine.util.Util;
import br.com.pelrenia.taxi.drivermachine.util.location.LocationGooglePlayRetriever;

import java.io.Serializable;
import java.util.Arrays;

/**
 * inicializarView, setHeader and setDescricao work on views found by id, so they rely on a layout
 * holding btnBack, txtHeader and txtDescricao already being set. currentFoto and
 * numeroDeAnexosParaEnviar are shared by the photo-upload methods below.
 */
public abstract class CadastroBaseActivity extends SimpleBaseFragmentActivity implements INetworkStatusChangeReceiver, View.OnClickListener {
    /**
     * Holds btnFechar on the thanks step and btnContinuar elsewhere. It stays null on screens
     * without that view, which is why every setter checks it.
     */
    private Button btnAction;
    private ImageButton btnBack;

    public static final String INTENT_EXIBIR_DOCUMENTO_VEICULO = "INTENT_EXIBIR_DOCUMENTO_VEICULO";
    /**
     * When this extra is true, onCreate reopens the upload progress dialog and starts or binds the
     * photo service again.
     */
    public static final String INTENT_SERVICO_FOTOS_ACIONADO = "INTENT_SERVICO_FOTOS_ACIONADO";
    /**
     * Set by irParaEtapa when a step is opened from the menu. onNewIntent copies it into
     * isStepNavigating.
     */
    private static final String INTENT_NAVEGANDO_ENTRE_ETAPAS = "INTENT_NAVEGANDO_ENTRE_ETAPAS";

    private ObterDadosCadastroObj.ObterDadosCadastroJson obterDadosCadastroJson;
    private ConfiguracaoTaxistaSetupObj configSetupObj;
    private CadTaxiObj cadTaxiObj;
    private TaxiSetupObj taxiObj;
    private FcmConfigObj fcmConfigObj;
    private TratarCadastrarTaxistaService cadastrarTaxistaService;
    private SalvarFotoService salvarFotoService;
    /**
     * Index of the attachment being processed. Index 0 is the rosto photo, and index n is document
     * n-1 of getDocumentosPorVeiculo. The photo methods advance it until it equals
     * numeroDeAnexosParaEnviar.
     */
    private int currentFoto;
    /**
     * Number of vehicle documents plus one, and the stop value for currentFoto. With 3 documents
     * it is 4, so indexes 0 to 3 are processed.
     */
    private int numeroDeAnexosParaEnviar;
    private TextView txtHeader;
    private TextView txtDescricao;
    private View layNoNet;
    /**
     * Becomes true after the first successful submit of a new registration. From then on
     * cadastrarTaxista skips the data send and resumes photos at currentFoto.
     */
    private boolean dadosBasicosEnviados;
    private boolean isStepNavigating;
    /**
     * Appended to the site URL derived in loadBottomActionButton, followed by the application id
     * segment.
     */
    private static final String URL_DELECAO = "extras/delecaoCondutor/";
    private Button btnDeletarConta;
    /**
     * Created lazily by showPdEnvioCadastro and set back to null when dismissed, so the next show
     * builds a fresh dialog.
     */
    private ProgressDialog pdEnvioCadastro;
    /**
     * The same Intent is reused to start, bind and stop FotosPendentesCadastroService.
     */
    private Intent intentPollingService;
    /**
     * Non-null while the service is bound and working. startPollingService returns early in that
     * case, so a second call does not start a second upload.
     */
    private FotosPendentesCadastroService fotosPollingService;
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            CrashUtil.log("CadastroBaseActivity.onServiceConnected()");
            // Only the service's LocalBinder is handled. Any other binder leaves
            // fotosPollingService null and shows no progress.
            if (service instanceof FotosPendentesCadastroService.LocalBinder) {
                CrashUtil.log("CadastroBaseActivity.onServiceConnected() instanceof FotosPendentesCadastroService.LocalBinder");
                fotosPollingService = ((FotosPendentesCadastroService.LocalBinder)service).getService();
                // The first callback reports progress. showPdEnvioCadastro(true) recomputes the
                // "sent/total" count from the pending list in cadTaxiObj.
                fotosPollingService.setCallbacks(new IBasicCallback() {
                    @Override
                    public void callback() {
                        CrashUtil.log("FotosPendentesCadastroService.LocalBinder.callback()");
                        showPdEnvioCadastro(true);
                    }
                }, new ISimpleCallback<Boolean>() {
                    @Override
                    public void callback(Boolean sucesso) {
                        // Clearing the reference on failure lets a later startPollingService bind
                        // again instead of returning early.
                        if (!sucesso) {
                            CrashUtil.logException(new Exception("Retorno de falha no envio das imagens do cadastro"));
                            fotosPollingService = null;
                        }

                        stopPollingService();

                        CrashUtil.log("CadastroBaseActivity.onServiceConnected() stopPollingService()");

                        // The result can arrive after the activity was destroyed, so dialog and
                        // navigation work is skipped in that case.
                        if (!isDestroyed()) {
                            hidePdEnvioCadastro();

                            if (sucesso) {
                                // On success the wait time is recorded and the e-mail is added to
                                // the saved list before moving to the next step.
                                TempoEsperaUtil.setTempoEspera(CadastroBaseActivity.this);

                                EmailListSetupObj emailListSetupObj = new EmailListSetupObj(getApplicationContext());
                                emailListSetupObj.addEmail(cadTaxiObj.getEmail());

                                nextEtapa();
                            } else {
                                // Resets the index so that a new submit starts again from the
                                // rosto photo.
                                currentFoto = 0;

                                h.post(() -> {
                                    Util.showMessageAviso(CadastroBaseActivity.this, R.string.erro_enviar_fotos);
                                });
                            }
                        }
                    }
                });
                // The callbacks are registered before startService, so the first progress or
                // result report has a receiver.
                fotosPollingService.startService();

                showPdEnvioCadastro(true);
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName className) {}
    };

    public ObterDadosCadastroObj.ObterDadosCadastroJson getObterDadosCadastroJson() {
        return obterDadosCadastroJson;
    }

    public ConfiguracaoTaxistaSetupObj getConfigSetupObj() {
        return configSetupObj;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // carregarServicos has to run before the extra check, because showPdEnvioCadastro reads
        // cadTaxiObj and fetches the pending-photo counts.
        super.onCreate(savedInstanceState);

        CrashUtil.log("CadastroBaseActivity.onCreate()");
        carregarServicos();

        if (getIntent().getBooleanExtra(INTENT_SERVICO_FOTOS_ACIONADO, false)) {
            CrashUtil.log("CadastroBaseActivity.onCreate() INTENT_SERVICO_FOTOS_ACIONADO true");
            showPdEnvioCadastro(true);
            startPollingService();
        }
    }

    @Override
    protected void onResume() {
        CrashUtil.log("CadastroBaseActivity.onResume()");
        super.onResume();
        // Recounts the attachments each time the step comes to the front, so the count follows
        // data saved while another step was showing.
        carregarNumeroDocumentos();
    }

    @Override
    protected void onDestroy() {
        CrashUtil.log("CadastroBaseActivity.onDestroy()");
        super.onDestroy();
        // The dialog is dismissed before unbinding, so no window stays attached to the destroyed
        // activity.
        hidePdEnvioCadastro();
        doUnbindPollingServices();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        CrashUtil.log("CadastroBaseActivity.onNewIntent()");
        super.onNewIntent(intent);
        // The step menu slides in from the right, like a back move, and every other step slides in
        // from the left.
        if (this instanceof CadastroEtapaMenuActivity) {
            overridePendingTransition(R.anim.anim_slide_right, R.anim.anim_slide_exit_right);
        } else {
            overridePendingTransition(R.anim.anim_slide_left, R.anim.anim_slide_exit_left);
        }

        Util.removeAllFocusFromView(this);
        // With FLAG_ACTIVITY_REORDER_TO_FRONT an existing instance receives the new intent here.
        // The flag is read again and the button reloaded, because its text and behaviour depend on
        // isStepNavigating.
        isStepNavigating = intent.getBooleanExtra(INTENT_NAVEGANDO_ENTRE_ETAPAS, false);
        loadBottomActionButton();
    }

    protected abstract void carregarDados();
    protected abstract void salvarDados();
    /**
     * Subclasses may return null. Callers such as nextEtapa and loadHeader check for null before
     * use.
     */
    public abstract CadastroEtapaEnum etapaAtual();

    /**
     * Loads the persisted objects into fields. obterDadosCadastroJson is loaded before
     * carregarNumeroDocumentos, which reads it.
     */
    private void carregarServicos() {
        CrashUtil.log("CadastroBaseActivity.carregarServicos()");
        obterDadosCadastroJson = ObterDadosCadastroObj.ObterDadosCadastroJson.carregar(this);
        cadTaxiObj = CadTaxiObj.carregar(this);
        carregarNumeroDocumentos();
        taxiObj = TaxiSetupObj.carregar(this);
        fcmConfigObj = FcmConfigObj.carregar(this);
        configSetupObj = ConfiguracaoTaxistaSetupObj.carregar(this);

        // The send result is handled on h. Success with no error saves the returned id and the
        // vehicle data into taxiObj. After that, edit mode closes the flow, and new-registration
        // mode starts queuing photos at index 0.
        cadastrarTaxistaService = new TratarCadastrarTaxistaService(this, new ICallback() {
            @Override
            public void callback(String msg, Serializable response) {
                h.post(() -> {
                    CrashUtil.log("CadastroBaseActivity.TratarCadastrarTaxistaService callback()");
                    boolean error = true;

                    if (response != null) {
                        TratarCadastrarTaxistaObj obj = (TratarCadastrarTaxistaObj) response;
                        if (obj.isSuccess()) {
                            try {
                                if (!isEditMode()) {
                                    // Evitar que o registro seja reenviado quando o usuario reenviar fotos
                                    dadosBasicosEnviados = true;
                                }

                                // Persists the server-assigned id together with login and vehicle
                                // fields taken from the local registration data.
                                taxiObj.setTaxistaID(obj.getResponse().getId());
                                taxiObj.setLogin(cadTaxiObj.getEmail());
                                taxiObj.setModelo(cadTaxiObj.getModelo());
                                taxiObj.setAno_modelo(cadTaxiObj.getAnoModelo());
                                taxiObj.setPlaca(cadTaxiObj.getPlaca());
                                taxiObj.salvar(CadastroBaseActivity.this);

                                try {
                                    CrashUtil.log("CadastroBaseActivity.TratarCadastrarTaxistaService success true");
                                } catch (Exception ex) {
                                    // Falha no log não impede o sucesso
                                }

                                error = false;
                            } catch (Exception ex) {
                                // Falha ao gravar os dados: tratada como erro abaixo
                            }
                        }
                    }

                    // Any failure, including a null response or an exception while saving, ends up
                    // here. A message is shown only when msg is not empty.
                    if (error) {
                        hidePdEnvioCadastro();

                        if (!Util.ehVazio(msg)) {
                            Util.showMessageAviso(CadastroBaseActivity.this, msg);
                        }
                    } else if (isEditMode()) {
                        encerrarCadastro();
                    } else {
                        // Starts the photo sequence from the rosto photo. In new mode sendFoto
                        // runs synchronously through every attachment.
                        currentFoto = 0;

                        sendFoto(0);
                    }
                });
            }
        });
    }

    public boolean existemDocumentosPendentes() {
        // True when the photo-documents step is among the steps that getEtapasIncompletas reports
        // as incomplete.
        boolean haDocumentosPendentes = CadastroEtapaEnum.getEtapasIncompletas(this, getObterDadosCadastroJson()).contains(CadastroEtapaEnum.ETAPA_FOTO_DOCUMENTOS);
        CrashUtil.log("CadastroBaseActivity.existemDocumentosPendentes() haDocumentosPendentes: " + haDocumentosPendentes);
        return haDocumentosPendentes;
    }

    private void carregarNumeroDocumentos() {
        CrashUtil.log("CadastroBaseActivity.carregarNumeroDocumentos()");
        // When the saved form data or the document list is missing, only the rosto photo is
        // counted, so the value is 1.
        if (obterDadosCadastroJson != null) {
            ObterDadosCadastroObj.ObterDadosCadastroJson.Documento[] documento = obterDadosCadastroJson.getDocumentosPorVeiculo(this);

            if (documento != null) {
                numeroDeAnexosParaEnviar = documento.length + 1; // +1 para a foto do rosto
                CrashUtil.log("CadastroBaseActivity.carregarNumeroDocumentos() documento.length + 1 = " + numeroDeAnexosParaEnviar);
            } else {
                CrashUtil.log("CadastroBaseActivity.carregarNumeroDocumentos() numeroDeAnexosParaEnviar = 1 ");
                numeroDeAnexosParaEnviar = 1;
            }
        } else {
            CrashUtil.log("CadastroBaseActivity.carregarNumeroDocumentos() numeroDeAnexosParaEnviar = 1 ");
            numeroDeAnexosParaEnviar = 1;
        }
    }

    public void inicializarView() {
        CrashUtil.log("CadastroBaseActivity.inicializarView()");
        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(v -> voltar());

        // The thanks step hides back without removing its space from the layout.
        if(etapaAtual() == CadastroEtapaEnum.ETAPA_AGRADECIMENTO) {
            btnBack.setVisibility(View.INVISIBLE);
        }

        loadHeader();
        loadBottomActionButton();
    }

    /**
     * txtHeader is assigned in loadHeader, so inicializarView or loadHeader must have run before
     * this is called.
     */
    public void setHeader(String value) {
        txtHeader.setText(value);
    }

    public void setDescricao(String value) {
        // Empty text hides the description completely with GONE rather than showing a blank line.
        if(Util.ehVazio(value)) {
            txtDescricao.setVisibility(View.GONE);
        } else {
            txtDescricao.setVisibility(View.VISIBLE);
            txtDescricao.setText(value);
        }
    }

    public void setBtnActionEnabled(boolean enabled) {
        if (btnAction != null) {
            btnAction.setEnabled(enabled);
        }
    }

    public void setBtnActionTitle(int id) {
        if (btnAction != null) {
            btnAction.setText(id);
        }
    }

    public void setBtnActionVisible(boolean visible) {
        if (btnAction != null) {
            btnAction.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        CrashUtil.log("CadastroBaseActivity.onClick() salvarDados()");
        salvarDados();

        if (etapaAtual() == CadastroEtapaEnum.ETAPA_AGRADECIMENTO) {
            encerrarCadastro();
        } else if (etapaAtual() == CadastroEtapaEnum.ETAPA_LISTA_CENTRAIS) {
            nextEtapa();
        } else if ((!isStepNavigating) && ((!isEditMode() && etapaAtual() == CadastroEtapaEnum.ETAPA_CONFIRMACAO) || (isEditMode()))) {
            if (isEditMode() && !configSetupObj.isPermite_alterar_cadastro_pelo_app()) {
                encerrarCadastro();
            } else {
                submeterDados();
            }
        } else if (isStepNavigating) {
            if (existemDocumentosPendentes()) {
                // The slide animation is applied only when irParaEtapa actually started an
                // activity.
                if (irParaEtapa(CadastroEtapaEnum.ETAPA_FOTO_DOCUMENTOS, true)) {
                    overridePendingTransition(R.anim.anim_slide_left, R.anim.anim_slide_exit_left);
                }
            } else {
                encerrarCadastro();
            }
        } else {
            nextEtapa();
        }
    }

    /**
     * Maps a step to its activity and returns true only when startActivity was called. It returns
     * false for a null step, for an unmapped step, and for the documents activity when the global
     * document list is empty.
     */
    public boolean irParaEtapa(CadastroEtapaEnum etapa, boolean navegandoEntreEtapas) {
        Class<?> cls = null;

        if (etapa != null) {
            CrashUtil.log("Ir para etapa: " + etapa.getTitulo(this));

            switch (etapa) {
                case ETAPA_DADOS_PESSOAIS:
                    cls = CadastroEtapaDadosPessoaisActivity.class;
                    break;
                case ETAPA_FOTO_DOCUMENTOS:
                    // When the chosen vehicle has no documents, the documents step opens the step
                    // menu instead.
                    cls = (obterDadosCadastroJson.getDocumentosPorVeiculo(this).length == 0) ? CadastroEtapaMenuActivity.class : CadastroEtapaFotoDocumentosActivity.class;
                    break;
                case ETAPA_VEICULO:
                    cls = CadastroEtapaVeiculoActivity.class;
                    break;
                case ETAPA_ENDERECO:
                    cls = CadastroEtapaEnderecoActivity.class;
                    break;
                case ETAPA_FOTO_ROSTO:
                    cls = CadastroEtapaFotoRostoActivity.class;
                    break;
                case ETAPA_CONFIRMACAO:
                    cls = CadastroEtapaMenuActivity.class;
                    break;
                case ETAPA_AGRADECIMENTO:
                    cls = CadastroEtapaAgradecimentoActivity.class;
                    break;
            }
        } else {
            CrashUtil.log("Ir para etapa: null");
        }

        if (cls != null) {
            if (cls == CadastroEtapaFotoDocumentosActivity.class && Util.ehVazio(getObterDadosCadastroJson().getDocumentos())) {
                CrashUtil.log("irParaEtapa() return false - Documentos vazios");
                return false;
            } else {
                Intent intent = new Intent(this, cls);

                if (navegandoEntreEtapas) {
                    // REORDER_TO_FRONT brings an existing instance of the step forward, which then
                    // receives onNewIntent, instead of stacking a new copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra(INTENT_NAVEGANDO_ENTRE_ETAPAS, true);
                }

                startActivity(intent);
                CrashUtil.log("irParaEtapa() return true");
                return true;
            }
        } else {
            CrashUtil.log("irParaEtapa() return false - activity nula");
            return false;
        }
    }

    public void nextEtapa() {
        // Does nothing when the subclass reports no step. The next step comes from getProximo.
        if (etapaAtual() != null) {
            if (irParaEtapa(etapaAtual().getProximo(this), false)) {
                overridePendingTransition(R.anim.anim_slide_left, R.anim.anim_slide_exit_left);
            }
        }
    }

    /**
     * Replaces the content of frameCenterContent. commit is asynchronous, so code that needs the
     * new fragment in place should go in afterTransactionRun, which runOnCommit runs once the
     * transaction executes.
     */
    private final void carregarCenterFragment(
            Fragment fragment,
            @Nullable Runnable afterTransactionRun,
            boolean animated,
            boolean slideToLeft
    ) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (animated) {
            if (slideToLeft) {
                fragmentTransaction.setCustomAnimations(
                        R.anim.anim_slide_left,
                        R.anim.anim_slide_exit_left
                );
            } else {
                fragmentTransaction.setCustomAnimations(
                        R.anim.anim_slide_right,
                        R.anim.anim_slide_exit_right
                );
            }
        }

        fragmentTransaction.replace(R.id.frameCenterContent, fragment);

        if (afterTransactionRun != null) {
            fragmentTransaction.runOnCommit(afterTransactionRun);
        }

        fragmentTransaction.commit();
    }

    /**
     * The public overloads only choose the animation: none, forward (slide left) or back (slide
     * right).
     */
    public final void carregarCenterFragment(Fragment fragment, @Nullable Runnable afterTransactionRun) {
        carregarCenterFragment(fragment, afterTransactionRun, false, false);
    }

    public final void carregarCenterFragment(Fragment fragment) {
        carregarCenterFragment(fragment, null, false, false);
    }

    public final void carregarCenterFragmentWithForwardAnimation(
            Fragment fragment,
            @Nullable Runnable afterTransactionRun) {
        carregarCenterFragment(fragment, afterTransactionRun, true, true);
    }

    public final void carregarCenterFragmentWithForwardAnimation(Fragment fragment) {
        carregarCenterFragment(fragment, null, true, true);
    }

    public final void carregarCenterFragmentWithBackAnimation(
            Fragment fragment,
            @Nullable Runnable afterTransactionRun) {
        carregarCenterFragment(fragment, afterTransactionRun, true, false);
    }

    public final void carregarCenterFragmentWithBackAnimation(Fragment fragment) {
        carregarCenterFragment(fragment, null, true, false);
    }

    public void loadHeader() {
        // A vehicle category counts as selected when its id is above 0. Document availability is
        // then checked for that category, or else against the global document list.
        boolean existeCategoriaSelecionada = CadTaxiObj.carregar(this).getVeiculo_tipo_id() > 0;
        boolean existemDocumentosCadastro = existeCategoriaSelecionada ? getObterDadosCadastroJson().existemDocumentosParaCategoriaSelecionada(this) : !Util.ehVazio(getObterDadosCadastroJson().getDocumentos());

        txtHeader = this.findViewById(R.id.txtHeader);
        txtDescricao = this.findViewById(R.id.txtDescricao);
        RelativeLayout layEtapaView = this.findViewById(R.id.layEtapaView);
        TextView txtCurrentStep = this.findViewById(R.id.txtCurrentStep);
        String title = "";

        if (etapaAtual() != null) {
            title = etapaAtual().getTitulo(this);
        }

        txtHeader.setText(title);
        // With no documents the documents step is left out of the count. For example, a total of 6
        // becomes 5, so the step number is shown against 5.
        int totalDeEtapas = existemDocumentosCadastro ? CadastroEtapaEnum.getTotalDeEtapasDeRegistro(this) : CadastroEtapaEnum.getTotalDeEtapasDeRegistro(this) - 1;
        txtHeader.setText(title);

        if(layEtapaView != null && txtCurrentStep != null) {
            // The counter is visible only for steps with a positive number that are in the
            // registration list. Other steps keep its space but hide it.
            if(etapaAtual() != null && etapaAtual().getNumeroEtapa() > 0 && Arrays.asList(CadastroEtapaEnum.getEtapasRegistro()).contains(etapaAtual())) {
                layEtapaView.setVisibility(View.VISIBLE);
                txtCurrentStep.setText(String.format(getString(R.string.etapa_atual), etapaAtual().getNumeroEtapa(), totalDeEtapas));
            } else {
                layEtapaView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void loadBottomActionButton() {
        btnDeletarConta = this.findViewById(R.id.btnDeletarConta);

        // In edit mode the confirmation step shows the account-deletion button instead of
        // configuring btnAction, which keeps whatever value it had.
        if(etapaAtual() == CadastroEtapaEnum.ETAPA_CONFIRMACAO && isEditMode()) {
            try {
                // The third dot-separated segment of the application id becomes the last URL
                // segment. An id with fewer segments throws here, and the catch only logs it.
                String[] split = BuildConfig.APPLICATION_ID.split("\\.");
                String appId = split[2];

                btnDeletarConta.setVisibility(configSetupObj.isExibirDelecaoConta() ? View.VISIBLE : View.GONE);
                btnDeletarConta.setOnClickListener(v -> {
                    String urlApi = Util.getURL(this);
                    // The site address comes from the API URL: ".com.br/api/" becomes ".com.br/"
                    // and every "api-" is removed. URL_DELECAO and the app segment are then
                    // appended.
                    String url = urlApi.replace(".com.br/api/", ".com.br/").replace("api-", "");
                    Intent intentDelecao = new Intent(Intent.ACTION_VIEW, Uri.parse(url + URL_DELECAO + appId));
                    startActivity(intentDelecao);
                });
            } catch (Exception ex) {
                CrashUtil.logException(ex);
            }
        } else {
            btnAction = this.findViewById(etapaAtual() == CadastroEtapaEnum.ETAPA_AGRADECIMENTO ? R.id.btnFechar : R.id.btnContinuar);

            if (btnAction != null) {
                btnAction.setOnClickListener(this);
                btnAction.setVisibility(View.VISIBLE);

                // The text is "update" when editing or step-navigating and "continue" otherwise.
                // The confirmation and thanks steps override it below.
                int textoBtnAcao = (isEditMode() || isStepNavigating) ? R.string.atualizar : R.string.continuar;

                if (etapaAtual() == CadastroEtapaEnum.ETAPA_CONFIRMACAO) {
                    // Finishing is possible only when no step is reported incomplete.
                    setBtnActionEnabled(CadastroEtapaEnum.getEtapasIncompletas(this, getObterDadosCadastroJson()).isEmpty());
                    textoBtnAcao = R.string.finalizarCadastro;
                } else if (etapaAtual() == CadastroEtapaEnum.ETAPA_AGRADECIMENTO) {
                    textoBtnAcao = R.string.fechar;
                }

                btnAction.setText(textoBtnAcao);

                // Without permission to change the registration in the app, edit mode hides the
                // action button.
                if (isEditMode() && !configSetupObj.isPermite_alterar_cadastro_pelo_app()) {
                    btnAction.setVisibility(View.GONE);
                }
            }

            btnDeletarConta.setVisibility(View.GONE);
        }
    }

    public boolean isEditMode() {
        return cadTaxiObj.isAlterandoCadastro();
    }

    private final void submeterDados() {
        CrashUtil.log("CadastroBaseActivity.submeterDados()");
        // Edit mode on a photo step sends only from that photo onward. The rosto step starts at
        // index 0, and the documents step starts at index 1, the first document. In either case
        // the chain then continues through the later attachments. Any other step in edit mode
        // resends the data.
        if (Arrays.asList(CadastroEtapaEnum.getEtapasRegistro()).contains(etapaAtual()) || etapaAtual() == CadastroEtapaEnum.ETAPA_CONFIRMACAO || isEditMode()) {
            if (isEditMode() && etapaAtual() != CadastroEtapaEnum.ETAPA_CONFIRMACAO) {
                switch (etapaAtual()) {
                    case ETAPA_FOTO_DOCUMENTOS:
                        CrashUtil.log("CadastroBaseActivity.submeterDados().sendFoto(ETAPA_FOTO_DOCUMENTOS)");
                        // Index 1 is the first document, because index 0 is reserved for the rosto
                        // photo.
                        sendFoto(1);
                        break;
                    case ETAPA_FOTO_ROSTO:
                        CrashUtil.log("CadastroBaseActivity.submeterDados().sendFoto(ETAPA_FOTO_ROSTO)");
                        sendFoto(0);
                        break;
                    default:
                        cadastrarTaxista();
                        break;
                }
            } else if ((!isEditMode() && etapaAtual() == CadastroEtapaEnum.ETAPA_CONFIRMACAO)) {
                cadastrarTaxista();
            }
        }
    }

    private void cadastrarTaxista() {
        CrashUtil.log("CadastroBaseActivity.cadastrarTaxista()");

        // This is equivalent to isEditMode() || !dadosBasicosEnviados. Only a new registration
        // whose data was already accepted skips straight to the photos.
        if ((isEditMode()) || (!isEditMode() && (!dadosBasicosEnviados))) {
            TratarCadastrarTaxistaObj obj = preencherDadosCadastro();

            if (!isEditMode()) {
                // In new mode this activity shows its own dialog instead of the service's
                // progress. A false return from enviar is reported as a connection problem.
                cadastrarTaxistaService.setShowProgress(false);
                if (cadastrarTaxistaService.enviar(obj)) {
                    showPdEnvioCadastro(false);
                } else {
                    Util.showMessageAviso(CadastroBaseActivity.this, R.string.internetNOK);
                }
            } else {
                // In edit mode the service shows its own progress, and the return value of enviar
                // is not checked.
                cadastrarTaxistaService.setShowProgress(true);
                cadastrarTaxistaService.enviar(obj);
            }
        } else {
            // Resumes the upload at the attachment that was pending when the earlier attempt
            // stopped.
            sendFoto(currentFoto);
        }
    }

    private TratarCadastrarTaxistaObj preencherDadosCadastro() {
        CrashUtil.log("CadastroBaseActivity.preencherDadosCadastro()");
        TratarCadastrarTaxistaObj obj = new TratarCadastrarTaxistaObj();
        // Builds the request entirely from the locally saved registration, configuration and
        // messaging token. Nothing is read from the screen here.
        obj.setTermo_enviado(configSetupObj.getTermos_uso_habilitado());
        obj.setTermos_uso_id(cadTaxiObj.getTermosUsoId());
        obj.setPolitica_privacidade_id(cadTaxiObj.getPolicaPrivacidadeId());
        obj.setUser_id(fcmConfigObj.getToken());

        TratarCadastrarTaxistaObj.Taxista taxista = obj.new Taxista();

        // The selected bandeira is sent only for a new registration.
        if (!isEditMode()) {
            taxista.setBandeira_id(cadTaxiObj.getBandeiraSelecionadaId());
        }

        taxista.setEndereco(cadTaxiObj.getEndereco());
        taxista.setBairro(cadTaxiObj.getBairro());
        taxista.setCep(cadTaxiObj.getCep());
        taxista.setNumero_endereco(cadTaxiObj.getNumero_endereco());
        taxista.setComplemento(cadTaxiObj.getComplemento());

        TratarCadastrarTaxistaObj.Cidade cidade = obj.new Cidade();

        // Without a stored city id, the city is sent by name together with the id derived from its
        // UF. Otherwise only the id is sent.
        if (Util.ehVazio(cadTaxiObj.getCidade_id())) {
            cidade.setNome_cidade(cadTaxiObj.getCidade());
            cidade.setUf_id(EnderecoUtil.getIdFromUF(cadTaxiObj.getUf()));
        } else {
            cidade.setId(cadTaxiObj.getCidade_id());
        }

        taxista.setCidade(cidade);
        taxista.setNumero_cnh(cadTaxiObj.getNumero_cnh());
        taxista.setCpf(cadTaxiObj.getCpf());
        taxista.setCnpj(cadTaxiObj.getCnpj());
        taxista.setSexo(cadTaxiObj.getSexo());
        taxista.setData_nascimento(Util.getSQLDate(cadTaxiObj.getDataNascimento()));
        taxista.setEmail(cadTaxiObj.getEmail());

        if (isEditMode()) {
            // Reloads taxiObj from storage, which replaces the field. An empty stored id is sent
            // as null.
            taxiObj = TaxiSetupObj.carregar(this);
            taxista.setId(!Util.ehVazio(taxiObj.getTaxistaID()) ? taxiObj.getTaxistaID() : null);
        } else {
            taxista.setId(null);
        }

        taxista.setNome(cadTaxiObj.getNomeCompleto());
        taxista.setTelefone(cadTaxiObj.getTelefone());
        taxista.setChavePix(cadTaxiObj.getChavePix());

        TratarCadastrarTaxistaObj.Taxista.Veiculo veiculo = taxista.new Veiculo();
        veiculo.setPlaca(cadTaxiObj.getPlaca());
        veiculo.setModelo(cadTaxiObj.getModelo());
        veiculo.setAno_modelo(cadTaxiObj.getAnoModelo());
        veiculo.setCor(cadTaxiObj.getCorVeiculo());
        // The numeric vehicle type id is sent as a string. An unselected category gives its raw
        // value, such as "0".
        veiculo.setVeiculo_tipo_id(String.valueOf(cadTaxiObj.getVeiculo_tipo_id()));
        taxista.setVeiculo(veiculo);
        obj.setTaxista(taxista);

        return obj;
    }

    /**
     * Handles each SalvarFotoService result. On a photo step the returned attachment is stored,
     * and the chain advances by one. For documents the local file is also deleted and its path
     * cleared. For example, currentFoto 2 maps to document array index 1.
     */
    private void onFotoSent(String msg, Serializable response) {
        CrashUtil.log("CadastroBaseActivity.onFotoSent()");
        SalvarFotoObj obj = null;
        boolean success = false;

        if (response != null) {
            CrashUtil.log("CadastroBaseActivity.onFotoSent() resposta != null");
            obj = (SalvarFotoObj) response;
            success = obj.isSuccess();
        }

        if (success) {
            CrashUtil.log("CadastroBaseActivity.onFotoSent() success true");
            // Reached in edit mode on a non-photo step, where one successful upload closes the
            // flow.
            if (etapaAtual() == CadastroEtapaEnum.ETAPA_FOTO_DOCUMENTOS || etapaAtual() == CadastroEtapaEnum.ETAPA_FOTO_ROSTO || !isEditMode()) {
                if (currentFoto == 0) {
                    cadTaxiObj.setFotoRostoAnexo(this, obj.getResponse());
                } else {
                    cadTaxiObj.putFotoAnexoDocumento(this, obterDadosCadastroJson.getDocumentosPorVeiculo(this)[currentFoto - 1].getTipo(), obj.getResponse());
                    String tipo = obterDadosCadastroJson.getDocumentosPorVeiculo(this)[currentFoto - 1].getTipo();
                    ManagerUtil.deleteFile(cadTaxiObj.getPathFoto(tipo), this);
                    cadTaxiObj.putFoto(this, tipo, null);
                }

                currentFoto++;
                prosseguirEnvioFoto();
            } else {
                encerrarCadastro();
            }
        } else {
            // In edit mode no dialog is shown here, since the service was created with
            // setShowErrorMessage(true). In new mode the user can retry the same index or continue
            // to the next step.
            if (!isEditMode()) {
                CrashUtil.log("CadastroBaseActivity.onFotoSent() success false showMessage()");
                Util.showMessage(CadastroBaseActivity.this, getString(R.string.aviso), 0, getString(R.string.errorEnviarImagem), false, getString(R.string.tentarNovamente), (s, serializable) -> {
                    CrashUtil.log("CadastroBaseActivity.onFotoSent() success false showMessage() tentado novamente");
                    sendFoto(currentFoto);
                }, getString(R.string.enviarDepois), (s, serializable) -> {
                    CrashUtil.log("CadastroBaseActivity.onFotoSent() success false showMessage() enviar depois");
                    nextEtapa();
                });
            }
        }
    }

    /**
     * Resolves the type and file path for the index and sets currentFoto to it. Index 0 clears the
     * pending list first. A missing bitmap is skipped by advancing the index. In new mode each
     * photo is only queued and the method recurses at once. For example, with 2 documents, indexes
     * 0, 1 and 2 are queued and then the service starts.
     */
    private void sendFoto(int indice) {
        CrashUtil.log("CadastroBaseActivity.sendFoto(fotoIndex: " + indice + ")");
        String tipo;
        String path;

        if (indice == 0) {
            currentFoto = 0;
            tipo = CadTaxiObj.getTipoFotoRosto();
            path = cadTaxiObj.getPathFotoRosto();
        } else {
            currentFoto = indice;
            tipo = obterDadosCadastroJson.getDocumentosPorVeiculo(this)[indice - 1].getTipo();
            path = cadTaxiObj.getPathFoto(tipo);
        }

        BitmapDrawable foto = ManagerUtil.readBitmapDrawableFromFile(path, this);

        // The pending queue is cleared only when the sequence restarts at index 0, so a retry from
        // a later index keeps what was already queued.
        if (currentFoto == 0) {
            CrashUtil.log("CadastroBaseActivity.sendFoto() limpar pilha");
            cadTaxiObj.apagarFotosPendentesEnvio();
        }

        if (foto != null) {
            SalvarFotoObj obj = new SalvarFotoObj();
            obj.setFoto(Util.getJpegBytes(foto));
            obj.setTipo_foto(tipo);

            if (!isEditMode()) {
                CrashUtil.log("CadastroBaseActivity.sendFoto() addFotoPendenteEnvio()");
                cadTaxiObj.addFotoPendenteEnvio(obj);
                currentFoto++;
                prosseguirEnvioFoto();
            } else {
                // The service is created once and reused, with onFotoSent as its single callback.
                if (salvarFotoService == null) {
                    salvarFotoService = new SalvarFotoService(this, this::onFotoSent);
                    salvarFotoService.setShowErrorMessage(true);
                }

                salvarFotoService.enviar(obj);
            }
        } else {
            currentFoto++;
            prosseguirEnvioFoto();
        }
    }

    private void prosseguirEnvioFoto() {
        CrashUtil.log("CadastroBaseActivity.prosseguirEnvioFoto()");

        // Reaching the count ends the chain. Edit mode closes the flow, and new mode hands the
        // queued photos to the foreground service.
        if (currentFoto == numeroDeAnexosParaEnviar) {
            CrashUtil.log("CadastroBaseActivity.prosseguirEnvioFoto() == numeroAnexosParaEnviar");

            if (isEditMode()) {
                encerrarCadastro();
            } else {
                startPollingService();
            }
        } else {
            CrashUtil.log("CadastroBaseActivity.prosseguirEnvioFoto() != numeroAnexosParaEnviar");
            sendFoto(currentFoto);
        }
    }

    public void voltar() {
        CrashUtil.log("CadastroBaseActivity.voltar()");
        // Leaving the confirmation step of a new registration asks first. The first choice only
        // logs, leaving the screen as it is, while discarding calls encerrarCadastro.
        if (etapaAtual() == CadastroEtapaEnum.ETAPA_CONFIRMACAO && !isEditMode()) {
            Util.showMessage(CadastroBaseActivity.this, getString(R.string.aviso), 0, getString(R.string.avisoPerderDadosCadastro), false, getString(R.string.concluirCadastro), (s, serializable) -> {
                CrashUtil.log("CadastroBaseActivity.voltar() showMessage concluir cadastro");
            }, getString(R.string.descartarCadastro), (s, serializable) -> {
                CrashUtil.log("CadastroBaseActivity.voltar() showMessage descartar cadastro");
                encerrarCadastro();
            });
        } else {
            // A step opened from the menu returns to the existing menu instance instead of
            // finishing.
            if (isStepNavigating) {
                retornarParaMenuEtapaExistente();
            } else {
                // On the thanks step encerrarCadastro runs before this screen finishes.
                if (etapaAtual() == CadastroEtapaEnum.ETAPA_AGRADECIMENTO) {
                    encerrarCadastro();
                }

                finish();
                overridePendingTransition(R.anim.anim_slide_right, R.anim.anim_slide_exit_right);
            }
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 makes a held back key act once. Returning true stops the default
        // back handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            voltar();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void retornarParaMenuEtapaExistente() {
      CrashUtil.log("CadastroBaseActivity.retornarParaMenuEtapaExistente()");
      Intent intent = new Intent(this, CadastroEtapaMenuActivity.class);
      // REORDER_TO_FRONT reuses the menu already in the task instead of creating a second one.
      intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      startActivity(intent);
    }

    public void encerrarCadastro() {
        CrashUtil.log("CadastroBaseActivity.encerrarCadastro()");
        Util.hideKeyboard(this);

        // From a step opened by the menu this only goes back to the menu, and nothing is cleared
        // or finished.
        if (isStepNavigating) {
            retornarParaMenuEtapaExistente();
        } else {
            Class<?> cls;

            // Edit mode returns to the menu and, when changes are allowed, refreshes the
            // configuration and confirms with a toast. New mode deletes the cached uploads folder
            // and the local registration data, then opens login.
            if (isEditMode()) {
                cls = CadastroEtapaMenuActivity.class;

                if (configSetupObj.isPermite_alterar_cadastro_pelo_app()) {
                    ConfiguracaoTaxistaUtil.forceUpdate(this, null);
                    Toast.makeText(this, R.string.cadastroAtualizadoSucesso, Toast.LENGTH_SHORT).show();
                }
            } else {
                cls = LoginTaxistaActivity.class;
                ManagerUtil.deleteFolderContentFromCache("cadastro_uploads", this);
                cadTaxiObj.apagar(this, false);
            }

            Intent intent = new Intent(this, cls);
            // CLEAR_TOP removes activities above the target if it is already in the task, so
            // earlier wizard steps do not stay behind it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_slide_right, R.anim.anim_slide_exit_right);
            finish();
        }
    }

    /**
     * Fetches what the wizard needs and reports through callback. In edit mode the local
     * registration is cleared, the stored record is fetched and merged, and then the form data is
     * requested. In new mode only the form data is requested. Coordinates are added only when
     * location permission is already granted.
     */
    private static void carregarDadosCadastro(
            final Context ctx,
            final ObterDadosCadastroCallback callback,
            boolean editMode) {
        CrashUtil.log("CadastroBaseActivity.carregarDadosCadastro()");

        final TaxiSetupObj taxiObj = TaxiSetupObj.carregar(ctx);
        final FcmConfigObj fcmConfigObj = FcmConfigObj.carregar(ctx);
        final ObterDadosCadastroObj obterDadosCadastroObj = new ObterDadosCadastroObj();

        if (editMode) {
            obterDadosCadastroObj.setTaxistaId(taxiObj.getTaxistaID());
        }

        if (ManagerUtil.hasLocationPermissions(ctx, false)) {
            GPSDataObj gpsObj = LocationGooglePlayRetriever.getInstance(ctx).getCurrentGPSData();
            obterDadosCadastroObj.setLatitude(gpsObj.getLatitude());
            obterDadosCadastroObj.setLongitude(gpsObj.getLongitude());
        }

        // The persisted form data is loaded, overwritten with the server lists and flags, and
        // saved, so later carregar calls return them. onFailure runs when the response is null or
        // unsuccessful.
        final ObterDadosCadastroService obterDadosCadastroService = new ObterDadosCadastroService(ctx, (msg, response) -> {
            boolean sucesso = false;
            ObterDadosCadastroObj obj;
            ObterDadosCadastroObj.ObterDadosCadastroJson obterDadosCadastroJson = ObterDadosCadastroObj.ObterDadosCadastroJson.carregar(ctx);

            if (response != null) {
                obj = (ObterDadosCadastroObj) response;
                sucesso = obj.isSuccess();

                if (sucesso) {
                    obterDadosCadastroJson.setDocumentos(obj.getResponse().getDocumentos());
                    obterDadosCadastroJson.setGrupo_bandeiras(obj.getResponse().getGrupo_bandeiras());
                    obterDadosCadastroJson.setVeiculos(obj.getResponse().getVeiculos());
                    obterDadosCadastroJson.setVeiculos_cores(obj.getResponse().getVeiculos_cores());
                    obterDadosCadastroJson.setExibirCadastroPix(obj.getResponse().isExibirCadastroPix());
                    obterDadosCadastroJson.setPermitirCnpjCondutor(obj.getResponse().isPermitirCnpjCondutor());

                    obterDadosCadastroJson.salvar(ctx);

                    callback.onSuccess(obj.getResponse());
                }
            }

            if (!sucesso) {
                callback.onFailure();
            }
        });

        // On success the record fills the local registration, marks edit mode and saves the
        // vehicle fields before the form data is requested. An unsuccessful or null response
        // reaches onFailure through buscarDadosCadastro.
        BuscarCadastroTaxistaService buscarCadastroService = new BuscarCadastroTaxistaService(ctx, new ICallback() {
            @Override
            public void callback(String msg, Serializable response) {
                boolean buscarDadosCadastro = true;

                if (response != null) {
                    BuscarCadastroTaxistaObj obj = (BuscarCadastroTaxistaObj) response;

                    if (obj.isSuccess()) {
                        BuscarCadastroTaxistaObj.BuscarCadastroTaxistaJson json = obj.getResponse();

                        try {
                            // Cleared first, so a failure below reaches the callback only once,
                            // from the catch.
                            buscarDadosCadastro = false;
                            CadTaxiObj cadastroTaxiObj = CadTaxiObj.carregar(ctx);
                            cadastroTaxiObj.setDadosFromBuscarCadastro(ctx, json);
                            cadastroTaxiObj.setAlterandoCadastro(ctx, editMode);
                            taxiObj.setModelo(json.getModelo());
                            taxiObj.setPlaca(json.getPlaca());
                            taxiObj.setAno_modelo(json.getAno_modelo());
                            taxiObj.salvar(ctx);

                            obterDadosCadastroService.enviar(obterDadosCadastroObj);
                        } catch (Exception ex) {
                            callback.onFailure();
                            CrashUtil.logException(ex);
                        }
                    }
                }

                if (buscarDadosCadastro) {
                    callback.onFailure();
                }
            }
        });

        // Both services stay silent, since the callers' onFailure opens a dedicated error screen.
        buscarCadastroService.setShowErrorMessage(false);
        obterDadosCadastroService.setShowErrorMessage(false);

        CadTaxiObj cadTaxiObj = CadTaxiObj.carregar(ctx);

        // Cleared before the fetch, which refills it through setDadosFromBuscarCadastro.
        if (editMode) {
            cadTaxiObj.apagar(ctx, false);
        }

        if (editMode) {
            BuscarCadastroTaxistaObj obj = new BuscarCadastroTaxistaObj();
            obj.setId(taxiObj.getTaxistaID());
            obj.setUser_id(fcmConfigObj.getToken());
            buscarCadastroService.enviar(obj);
        } else {
            obterDadosCadastroService.enviar(obterDadosCadastroObj);
        }
    }

    /**
     * Opens the step menu once the record and form data are loaded. On failure it shows the error
     * screen with the current-registration text.
     */
    public static void abrirTelaDeEdicao(Context ctx) {
        ObterDadosCadastroCallback callback = new ObterDadosCadastroCallback() {
            @Override
            public void onSuccess(ObterDadosCadastroObj.ObterDadosCadastroJson obterDadosCadastroJson) {
                Intent intent = new Intent(ctx, CadastroEtapaMenuActivity.class);
                ctx.startActivity(intent);

                if (ctx instanceof Activity) {
                    ((Activity) ctx).overridePendingTransition(R.anim.anim_slide_left, R.anim.anim_slide_exit_left);
                }
            }

            @Override
            public void onFailure() {
                MensagemErroModalActivity.irParaTela(ctx, R.string.cadastro, R.string.cadastro_indisponivel_titulo, R.string.cadastro_atual_indisponivel_descricao, true, false);
            }
        };

        carregarDadosCadastro(ctx, callback, true);
    }

    /**
     * The given terms and privacy ids are stored for the later submit. When there is more than one
     * bandeira group, the user picks one on the list screen. Otherwise the first group's bandeira
     * and city ids are saved and the flow starts at personal data.
     */
    public static void abrirTelaDeCadastro(Context ctx, String termosUsoId, String policaPrivacidadeId) {
        CrashUtil.log("CadastroBaseActivity.abrirTelaDeCadastro()");
        final ObterDadosCadastroCallback callback = new ObterDadosCadastroCallback() {
            @Override
            public void onSuccess(ObterDadosCadastroObj.ObterDadosCadastroJson obterDadosCadastroJson) {
                CadTaxiObj cadTaxiObj = CadTaxiObj.carregar(ctx);

                cadTaxiObj.setTermosUsoId(ctx, termosUsoId);
                cadTaxiObj.setPolicaPrivacidadeId(ctx, policaPrivacidadeId);

                Class<?> cls;

                if (obterDadosCadastroJson.getGrupo_bandeiras().length > 1) {
                    cls = CadastroEtapaListaCentraisActivity.class;
                } else {
                    cadTaxiObj.setBandeiraSelecionadaId(ctx, String.valueOf(obterDadosCadastroJson.getGrupo_bandeiras()[0].getId()));
                    cadTaxiObj.setCidadeSelecionadaId(ctx, String.valueOf(obterDadosCadastroJson.getGrupo_bandeiras()[0].getCidadeId()));
                    cls = CadastroEtapaDadosPessoaisActivity.class;
                }

                Intent intent = new Intent(ctx, cls);
                ctx.startActivity(intent);

                if (ctx instanceof Activity) {
                    ((Activity) ctx).overridePendingTransition(R.anim.anim_slide_left, R.anim.anim_slide_exit_left);
                }
            }

            @Override
            public void onFailure() {
                MensagemErroModalActivity.irParaTela(ctx, R.string.cadastro, R.string.cadastro_indisponivel_titulo, R.string.cadastro_indisponivel_descricao, true, false);
            }
        };

        carregarDadosCadastro(ctx, callback, false);
    }

    public static void abrirTelaDeCadastro(Context ctx) {
        abrirTelaDeCadastro(ctx, null, null);
    }

    /**
     * For photos the message shows the sent count over the initial count. For example, an initial
     * 4 with 1 still pending gives "3/4". Otherwise the text follows the app type. The service
     * notification gets the same text when bound.
     */
    private void showPdEnvioCadastro(boolean foto) {
        CrashUtil.log("CadastroBaseActivity.showPdEnvioCadastro()");
        CrashUtil.log("CadastroBaseActivity.showPdEnvioCadastro(isFoto: " + foto + ")");
        String msg;

        if (foto) {
            int totalFotos = cadTaxiObj.getQtdInicialFotosPendentesEnvio();

            CrashUtil.log("Total de fotos para enviar: " + totalFotos);
            CrashUtil.log("Fotos enviadas: " + (totalFotos - cadTaxiObj.getQtdFotosPendentesEnvio()));

            msg = String.format("%s %d/%d", getString(R.string.incluindoFoto), totalFotos - cadTaxiObj.getQtdFotosPendentesEnvio(), totalFotos);
        } else {
            if (Util.isMotoTaxi(this)) {
                msg = getString(R.string.cadastrandoMotoTaxista);
            } else if (Util.isTaxiExecutivo(this)) {
                msg = getString(R.string.cadastrandoMotorista);
            } else {
                msg = getString(R.string.cadastrandoTaxista);
            }
        }

        if (!isDestroyed()) {
            // The dialog is reused if it is still open and only its message changes, so progress
            // updates do not stack dialogs.
            if (pdEnvioCadastro == null) {
                pdEnvioCadastro = Util.createProgressDialog(this, getString(R.string.tituloEnviando), msg);
            } else {
                pdEnvioCadastro.setMessage(msg);
            }

            pdEnvioCadastro.show();
        }

        if (fotosPollingService != null) {
            fotosPollingService.updateNotification(msg);
        }
    }

    private void hidePdEnvioCadastro() {
        CrashUtil.log("CadastroBaseActivity.hidePdEnvioCadastro()");
        // The reference is cleared only when the dialog was showing, so a hidden instance would be
        // reused by the next show.
        if (pdEnvioCadastro != null && pdEnvioCadastro.isShowing()) {
            pdEnvioCadastro.dismiss();
            pdEnvioCadastro = null;
        }
    }

    private void startPollingService() {
        CrashUtil.log("CadastroBaseActivity.startPoolingService()");
        if (fotosPollingService != null) {
            return;
        }

        if (intentPollingService == null) {
            // The application context is used, so starting the service does not depend on this
            // activity instance.
            intentPollingService = new Intent(getApplicationContext(), FotosPendentesCadastroService.class);
        }

        // The service is started as a foreground service before binding, and the upload itself
        // begins in onServiceConnected.
        ContextCompat.startForegroundService(getApplicationContext(), intentPollingService);

        doBindPollingServices();
    }

    private void stopPollingService() {
        CrashUtil.log("CadastroBaseActivity.stopPollingService()");
        // Each step has its own try, so a failed unbind still lets stopService run.
        try {
            doUnbindPollingServices();
        } catch (Exception ex) {
            CrashUtil.logException(ex);
        }

        try {
            stopService(intentPollingService);
        } catch (Exception ex) {
            CrashUtil.logException(ex);
        }
    }

    private void doBindPollingServices() {
        CrashUtil.log("CadastroBaseActivity.doBindPollingServices()");
        bindService(intentPollingService, mConnection, Context.BIND_AUTO_CREATE);
    }

    private void doUnbindPollingServices() {
        CrashUtil.log("CadastroBaseActivity.doUnbindPollingServices()");
        try {
            // Unbinding a connection that is not bound throws IllegalArgumentException. It is
            // caught here because onDestroy and stopPollingService can both call this.
            unbindService(mConnection);
        } catch(Exception e) {
            CrashUtil.logException(e);
        }
    }

    /**
     * Result of carregarDadosCadastro. Exactly one of the two methods is called for each request.
     */
    protected interface ObterDadosCadastroCallback {
        void onSuccess(ObterDadosCadastroObj.ObterDadosCadastroJson obterDadosCadastroJson);
        void onFailure();
    }
}
