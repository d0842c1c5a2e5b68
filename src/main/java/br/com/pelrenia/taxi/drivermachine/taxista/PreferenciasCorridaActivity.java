/*
 * Lets a driver choose which payment methods and ride requirements to accept and, when the setup
 * allows it, a maximum discount, then sends the choices to the server and stores them on the
 * phone. Filters come either from the server through PreferenciasSolicitacaoService or, in the
 * login flow, from the copy stored in taxiObj. Both paths go through carregarFiltros, which builds
 * the editable filtroTaxistaObj and calls mostrarDados to fill the two check lists and the
 * discount label. Filter edits are held in filtroTaxistaObj until salvar gets a successful reply,
 * which copies them into taxiObj and then either opens MainTaxistaActivity (login flow) or goes
 * back. The flags chamadoPeloLogin, escolheuDesconto and dadosConfirmados tie validation, the
 * discount chooser and the confirm button together.
 */
package br.com.pelrenia.taxi.drivermachine.taxista;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.pelrenia.taxi.drivermachine.BaseFragmentActivity;
import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.obj.DefaultObj;
import br.com.pelrenia.taxi.drivermachine.obj.json.PreferenciasSolicitacaoObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.FiltroTaxistaObj;
import br.com.pelrenia.taxi.drivermachine.servico.PreferenciasSolicitacaoService;
import br.com.pelrenia.taxi.drivermachine.servico.SalvarFiltrosService;
import br.com.pelrenia.taxi.drivermachine.util.CrashUtil;
import br.com.pelrenia.taxi.drivermachine.util.Dialog;
import br.com.pelrenia.taxi.drivermachine.util.OnItemClickListener;
import br.com.pelrenia.taxi.drivermachine.util.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PreferenciasCorridaActivity extends BaseFragmentActivity {

    /**
     * Informar se foi chamado através do login
     */
    public static final String CHAMADO_PELO_LOGIN = "chamado_pelo_login";
    /**
     * Filter ids that get special handling: a server validation error can flag the card-in-app id,
     * and toggling the e-ticket id also updates configTaxistaObj at once.
     */
    private static final String ACEITA_CARTAO_APP = "aceita_cartao_app";
    private static final String ACEITA_ETICKET = "aceita_ticket";
    private ListView lvFormasPagamentos;
    private ListView lvExigencias;

    //Desconto
    private Integer[] arrayLimiteDescontos;
    private TextView txtDescontoMaximo;
    private ConstraintLayout clDescontoMaximo;

    private ConstraintLayout layPagamentos, layExigencias;
    private View layDesconto;
    private Button btnConfirmar;
    private SalvarFiltrosService filtrosService;
    private ConstraintLayout btnBackHeader;
    /**
     * Holds the filters being edited and the chosen discount; carregarFiltros replaces it with a
     * fresh object built from taxiObj, and salvar sends it to the server.
     */
    private SalvarFiltrosService.FiltrosObj filtroTaxistaObj = new SalvarFiltrosService.FiltrosObj();
    private PreferenciasSolicitacaoService preferenciasService;
    private boolean chamadoPeloLogin;
    /**
     * Set when the save reply rejects the card-in-app filter; from then on preencherListPagamentos
     * shows that filter with the not-enabled label.
     */
    private boolean alertaCartaoApp;
    /**
     * True once salvar has been called, and false again when the driver opens the discount chooser
     * from its row; while true, picking a discount submits the form again by clicking the confirm
     * button.
     */
    private boolean dadosConfirmados;
    /**
     * Set only when a discount is picked in the chooser. Until then the label asks for a choice
     * and, in the login flow with discount selection allowed, validarDados opens the chooser
     * instead of saving.
     */
    private boolean escolheuDesconto;


    @Override
    public void onPause() {
        super.onPause();

        // filtrosService stays null until salvar first runs, hence the check.
        if (filtrosService != null)
            filtrosService.hideProgress();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preferencias_corrida_activity);

        // A screen recreated before confirming takes the flag from its saved state.
        this.chamadoPeloLogin = savedInstanceState != null ? savedInstanceState.getBoolean(CHAMADO_PELO_LOGIN) : getIntent().getBooleanExtra(
                CHAMADO_PELO_LOGIN, false);

        // The extra is dropped once read; a recreated screen then gets the flag from the bundle
        // written in onSaveInstanceState.
        getIntent().removeExtra(CHAMADO_PELO_LOGIN);

        // In the login flow the vehicle is marked unconfirmed and saved; only a successful save in
        // salvar sets it back to true.
        if (chamadoPeloLogin) {
            taxiObj.setVeiculoConfirmado(false);
            taxiObj.salvar(this);
        }

        // Views must be bound before loading, since carregarDados can reach mostrarDados
        // synchronously, and mostrarDados writes to the lists and labels.
        inicializarView();
        carregarDados();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(CHAMADO_PELO_LOGIN, chamadoPeloLogin);
    }

    /**
     * Carregar dados
     */
    private void carregarDados() {

        // Outside the login flow the filters are fetched from the server and stored first; in the
        // login flow the copy already stored in taxiObj is used directly.
        if (!chamadoPeloLogin)
            carregarPreferenciasService();
        else
            carregarFiltros();
    }

    /**
     * Carregar filtros
     */
    private void carregarFiltros() {
        // Starts from a fresh object, so edits left in the previous one, such as those discarded
        // from the back dialog, are dropped.
        filtroTaxistaObj = new SalvarFiltrosService.FiltrosObj();

        //Obtem o JSON salvo
        filtroTaxistaObj.setFiltrosPagamento(taxiObj.getFiltros_pagamento());
        filtroTaxistaObj.setFiltrosSolicitacao(taxiObj.getFiltros_solicitacao());
        filtroTaxistaObj.setDescontoMaximo(taxiObj.getDesconto_maximo());


        //Sem filtros salvos, volta para o login
        if (filtroTaxistaObj.getFiltrosPagamento() == null
                || filtroTaxistaObj.getFiltrosSolicitacao() == null) {
            // This also runs when the server reply in carregarPreferenciasService stored null
            // filter arrays.
            startActivity(new Intent(this, LoginTaxistaActivity.class));
            finish();
            return;
        }

        ConfiguracaoTaxistaSetupObj obj = ConfiguracaoTaxistaSetupObj.carregar(this);
        // The discount options offered by setDesconto come from the stored setup, not from the
        // filters.
        arrayLimiteDescontos = obj.getLista_desconto();

        mostrarDados();

    }

    /**
     * Carregar os filtros através do serviço
     */
    private void carregarPreferenciasService() {

        // The progress bar replaces the scroll view until a successful reply hides it; on failure
        // it stays up while the error dialog closes the screen.
        exibirLoading(true);

        // The service and its callback are built once and reused on later calls.
        if (preferenciasService == null) {
            preferenciasService = new PreferenciasSolicitacaoService(this, (erro, dados) -> {

                boolean erroLocal = false;

                if (dados != null) {

                    PreferenciasSolicitacaoObj obj = (PreferenciasSolicitacaoObj) dados;

                    if (obj.isSuccess()) {

                        taxiObj.setFiltros_pagamento(obj.getResponse().getFiltrosPagamento());
                        taxiObj.setFiltros_solicitacao(obj.getResponse().getFiltrosSolicitacao());
                        taxiObj.setDesconto_maximo(obj.getResponse().getDescontoMaximo());
                        taxiObj.salvar(this);

                        // carregarFiltros rebuilds filtroTaxistaObj from the values just saved and
                        // fills the screen. When a discount is stored and selection is allowed,
                        // the label update after it replaces the prompt set by mostrarDados with
                        // that value.
                        carregarFiltros();
                        atualizarDescontoMaximoLabel();

                        exibirLoading(false);
                    } else
                        erroLocal = true;


                } else
                    erroLocal = true;

                //Em caso de erro avisa o taxista e fecha a tela
                if (erroLocal) {
                    // A missing reply, or one without success, shows this dialog, and the dialog's
                    // button finishes the screen.
                    Dialog.message(this,
                            getString(R.string.impossivel_carregar_preferencias),
                            (dialog, which) -> finish()).create().show();
                }

            });
        }

        PreferenciasSolicitacaoObj pedido = new PreferenciasSolicitacaoObj();
        pedido.setTaxistaId(taxiObj.getTaxistaID());
        // The screen shows its own progress bar and error dialog, so the service's are turned off;
        // the request carries only the driver id.
        preferenciasService.setShowProgress(false);
        preferenciasService.setShowErrorMessage(false);
        preferenciasService.enviar(pedido);
    }

    private void exibirLoading(boolean show) {
        if (show) {
            findViewById(R.id.pbLoading).setVisibility(View.VISIBLE);
            findViewById(R.id.scrollView).setVisibility(View.GONE);
        } else {
            findViewById(R.id.pbLoading).setVisibility(View.GONE);
            findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Corrigir o label do desconto máximo
     */
    private void atualizarDescontoMaximoLabel() {

        // Does nothing when discount selection is off; mostrarDados hides the row in that case.
        if (!configTaxistaObj.isPermiteSelecionarDescontos())
            return;

        // A null stored discount is filled with the largest discount from the setup, but the label
        // is left as it was. A value of 0 shows the no-discount text, and any other value, e.g.
        // 10, is formatted into the maximum-discount text.
        if (taxiObj.getDesconto_maximo() == null) {
            taxiObj.setDesconto_maximo(configTaxistaObj.getMaiorDesconto());
        } else if (taxiObj.getDesconto_maximo() == 0)
            txtDescontoMaximo.setText(getString(R.string.sem_desconto));
        else
            txtDescontoMaximo.setText(getString(R.string.desconto_maximo_perc, taxiObj.getDesconto_maximo()));

    }


    /**
     * Mostrar os dados dos filtros
     */
    private void mostrarDados() {
        preencherListPagamentos();
        preencherListExigencias();

        // Before the driver picks a discount in this screen, the label only asks for a choice,
        // whatever value is stored.
        if (configTaxistaObj.isPermiteSelecionarDescontos()) {
            if (escolheuDesconto) {
                //revisar os descontos salvos
                if (filtroTaxistaObj.getDescontoMaximo() == null) {
                    // A null choice becomes the largest discount from the setup without changing
                    // the label; 0 shows the no-discount text.
                    filtroTaxistaObj.setDescontoMaximo(configTaxistaObj.getMaiorDesconto());
                } else {
                    if (filtroTaxistaObj.getDescontoMaximo() == 0)
                        txtDescontoMaximo.setText(getString(R.string.sem_desconto));
                    else
                        txtDescontoMaximo.setText(getString(R.string.percentual_de_desconto, filtroTaxistaObj.getDescontoMaximo()));
                }
            } else {
                txtDescontoMaximo.setText(getString(R.string.escolha_desconto));
            }
        } else {
            // Esconder a seleção de desconto para o aplicativo que não há necessidade
            layDesconto.setVisibility(View.GONE);
            // With selection off, the discount held in taxiObj is cleared in memory here.
            taxiObj.setDesconto_maximo(null);
        }
    }


    /***
     * Preencher os dados na lista de pagamento
     */
    private void preencherListPagamentos() {

        final ArrayList<String> labelsPagamentos = new ArrayList<>();

        // Itens exibidos na lista
        final ArrayList<FiltroTaxistaObj> arrayFiltroVisiveis = new ArrayList<>();

        Iterator<FiltroTaxistaObj> iterPag = filtroTaxistaObj.getFiltrosPagamento().iterator();
        while (iterPag.hasNext()) {
            FiltroTaxistaObj filtro = iterPag.next();
            // A filter is listed when the driver may edit filters, or otherwise only when its
            // checked value is non-zero, so read-only drivers see just what is active.
            if (configTaxistaObj.isPermite_alterar_filtros() || filtro.getChecked() != 0) {
                if (alertaCartaoApp && ACEITA_CARTAO_APP.equals(filtro.getFiltroId())) {
                    labelsPagamentos.add(getString(R.string.pagamento_nao_habilitado, filtro.getLabel()));
                } else
                    labelsPagamentos.add(filtro.getLabel());

                arrayFiltroVisiveis.add(filtro);
            }
        }

        // With nothing to list, the whole payment section is hidden and no adapter is set.
        if (labelsPagamentos.size() == 0) {
            layPagamentos.setVisibility(View.GONE);
            return;
        }

        ArrayAdapter<String> formasPagamentoAdapter = criarAdapterCheckBox(this, labelsPagamentos, (parent, view, position) -> {

            // Read-only drivers only get a message. Past this check editing is allowed, so every
            // filter was listed and position is also the index in the full payment list.
            if (!configTaxistaObj.isPermite_alterar_filtros()) {
                showMessageDialog(getResources().getString(R.string.naoPossivelAlterarFiltro));
                return;
            }

            CheckedTextView checkedTextView = (CheckedTextView) view;

            filtroTaxistaObj.getFiltrosPagamento()
                    .get(position)
                    .setChecked(checkedTextView.isChecked() ? 1 : 0);

            if (ACEITA_ETICKET.equals(
                    filtroTaxistaObj.getFiltrosPagamento().get(position).getFiltroId())) {
                // The e-ticket choice is also written to configTaxistaObj and saved right away,
                // apart from the server save in salvar.
                configTaxistaObj.setAceitaEticket(checkedTextView.isChecked());
                configTaxistaObj.salvar(this);
            }
        });

        lvFormasPagamentos.setAdapter(formasPagamentoAdapter);
        lvFormasPagamentos.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // Initial ticks follow the visible filters in order. Only a checked value of 1 ticks a
        // row, so a listed filter with, e.g., checked 2 appears unticked.
        for (int i = 0; i < arrayFiltroVisiveis.size(); i++) {
            lvFormasPagamentos.setItemChecked(i, arrayFiltroVisiveis.get(i).getChecked() == 1);
        }

    }

    private ArrayAdapter<String> criarAdapterCheckBox(Context ctx, final ArrayList<String> itens, OnItemClickListener listener) {

        // Read-only drivers get the disabled-looking row layout.
        final int customLayout = !configTaxistaObj.isPermite_alterar_filtros()
                ? R.layout.custom_simple_list_item_multiple_choice_disabled
                : R.layout.custom_simple_list_item_multiple_choice;

        return new ArrayAdapter<String>(ctx,
                customLayout, itens) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // Text and click handler are set on every call, so a recycled view takes the ones
                // of its new position.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(customLayout, null);
                }
                CheckedTextView view = (CheckedTextView) convertView;
                view.setText(itens.get(position));

                View finalConvertView = convertView;
                // The row handles its own click: it flips the tick only when editing is allowed,
                // then passes the row to the listener, which reads the new tick state.
                view.setOnClickListener(v -> {

                    if (configTaxistaObj.isPermite_alterar_filtros())
                        view.setChecked(!view.isChecked());

                    // The listener gets the parent cast to AdapterView, the row view and its
                    // position.
                    listener.onItemClick((AdapterView) parent, finalConvertView, position);
                });

                return convertView;
            }
        };
    }

    /***
     * Preencher os dados na lista de exigências
     */
    private void preencherListExigencias() {

        final ArrayList<FiltroTaxistaObj> arrayFiltroVisiveis = new ArrayList<>();
        final ArrayList<String> labelsExigencias = new ArrayList<>();

        Iterator<FiltroTaxistaObj> iterExig = filtroTaxistaObj.getFiltrosSolicitacao().iterator();
        while (iterExig.hasNext()) {
            FiltroTaxistaObj filtro = iterExig.next();

            // Same visibility rule as the payment list: all filters when editing is allowed,
            // otherwise only those with a non-zero checked value.
            if (configTaxistaObj.isPermite_alterar_filtros() || filtro.getChecked() != 0) {
                labelsExigencias.add(filtro.getLabel());
                arrayFiltroVisiveis.add(filtro);
            }
        }

        // With no requirements to list, the section is hidden and no adapter is set.
        if (labelsExigencias.size() == 0) {
            layExigencias.setVisibility(View.GONE);
            return;
        }

        ArrayAdapter<String> exigenciasAdapter = criarAdapterCheckBox(this, labelsExigencias, (parent, view, position) -> {

            // As with payments, an edit only gets past this check when every filter is listed, so
            // position indexes the full list of requirements.
            if (!configTaxistaObj.isPermite_alterar_filtros()) {
                showMessageDialog(getResources().getString(R.string.naoPossivelAlterarFiltro));
                return;
            }
            CheckedTextView checkedTextView = (CheckedTextView) view;
            filtroTaxistaObj.getFiltrosSolicitacao().get(position).setChecked(checkedTextView.isChecked() ? 1 : 0);
        });

        lvExigencias.setAdapter(exigenciasAdapter);
        lvExigencias.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // Only a checked value of 1 ticks a row.
        for (int i = 0; i < arrayFiltroVisiveis.size(); i++) {
            lvExigencias.setItemChecked(i, arrayFiltroVisiveis.get(i).getChecked() == 1);
        }
    }

    @Override
    protected void inicializarView() {

        TextView txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(Util.getDynamicString(this, R.string.preferenciasCorrida));

        //btnBackHeader
        btnBackHeader = findViewById(R.id.btnBackHeader);
        // The login flow has no back button; the driver leaves only by confirming.
        btnBackHeader.setVisibility(chamadoPeloLogin ? View.GONE : View.VISIBLE);

        btnBackHeader.setOnClickListener(v -> {

            // Disabled while the tap is handled. It is re-enabled as soon as the dialog is shown,
            // since show returns without waiting for a choice; with no changes it stays disabled
            // as the screen goes back.
            btnBackHeader.setEnabled(false);

            // Save runs salvar with its usual validation; discard reloads the stored filters and
            // goes back.
            if (isHouveAlteracoes()) {
                Dialog.message(this,
                        getString(R.string.salvaralteracoes),
                        getString(R.string.salvaralteracoesdescricao),
                        false,
                        getString(R.string.salvar),
                        (dialog, which) -> salvar(),
                        getString(R.string.descartar),
                        (dialog, which) -> {
                            btnBackHeader.setEnabled(false);
                            // Reloads the saved filters, from this phone and not the server, so the
                            // discarded edits are dropped before going back.
                            carregarFiltros();
                            onBackPressed();
                        })
                        .create().show();
                btnBackHeader.setEnabled(true);
            } else {
                onBackPressed();
            }
        });

        layPagamentos = findViewById(R.id.layPagamentos);
        lvFormasPagamentos = findViewById(R.id.lvFormasPagamentos);

        lvExigencias = findViewById(R.id.lvExigencias);
        layExigencias = findViewById(R.id.layExigencias);
        layDesconto = findViewById(R.id.layDesconto);

        TextView txtDescontoMaximoDescricaoLabel = findViewById(R.id.txtDescontoMaximoDescricaoLabel);
        txtDescontoMaximoDescricaoLabel.setText(Util.getDynamicString(this, R.string.receberCorridasDesconto));

        clDescontoMaximo = findViewById(R.id.clDescontoMaximo);
        // Opening the chooser from its row clears dadosConfirmados, so a choice made here only
        // updates the screen and does not submit.
        clDescontoMaximo.setOnClickListener(v -> {
            dadosConfirmados = false;
            setDesconto();
        });
        txtDescontoMaximo = findViewById(R.id.txtDescontoMaximo);

        // Se o app permitir que o taxista não escolha o desconto
        // o botão confirmar pode ser escondido caso ele não possa alterar os dados
        boolean exibirBotao = configTaxistaObj.isPermiteSelecionarDescontos()
                || configTaxistaObj.isPermite_alterar_filtros();

        btnConfirmar = findViewById(R.id.btnConfirmarDados);
        btnConfirmar.setText(getString(chamadoPeloLogin ? R.string.confirmar : R.string.salvar));
        // The button is hidden only outside the login flow, and only when the driver can neither
        // pick a discount nor edit filters; in the login flow it always shows.
        btnConfirmar.setVisibility(!chamadoPeloLogin && !exibirBotao ? View.GONE : View.VISIBLE);
        btnConfirmar.setOnClickListener(v -> salvar());
    }

    /**
     * Mostrar MessageDialog
     *
     * @param message
     */
    private void showMessageDialog(String message) {

        // Dialogs are shown only while the activity is not destroyed, since a server reply can
        // arrive after that.
        if (!isDestroyed()) {
            Dialog.message(this, message).create().show();
        }
    }

    /**
     * Validar os dados antes de confirmar
     *
     * @return true se os dados são válidos
     */
    public boolean validarDados() {

        // O taxista pode não escolher o desconto através do aplicativo
        if (chamadoPeloLogin && configTaxistaObj.isPermiteSelecionarDescontos()
                && !escolheuDesconto) {
            // In the login flow, with discount selection allowed and none picked, the chooser
            // opens instead. Because salvar has already set dadosConfirmados, picking a discount
            // then calls salvar again. With no discount options, nothing opens and the save simply
            // stops.
            setDesconto();
            return false;
        }

        // Counts the payment filters being edited. At least one must have checked equal to 1.
        List<FiltroTaxistaObj> filtrosTaxista = filtroTaxistaObj.getFiltrosPagamento();
        // Counts over the full payment list, including filters not shown; e.g. two filters with
        // checked 1 and 0 give a count of 1 and pass.
        int qtdMarcados = 0;
        for (FiltroTaxistaObj pag : filtrosTaxista) {
            if (pag.getChecked() == 1)
                qtdMarcados++;
        }

        if (qtdMarcados == 0) {
            if (!isDestroyed()) {
                Dialog.message(this, R.string.obrigatorio_escolher_metodo_pagamento).create().show();
            }
            return false;
        }

        return true;
    }

    /**
     * Salvar os dados ou chamar a main caso tenha vindo do login
     */
    private void salvar() {

        // Set before validation, so a discount picked in a chooser opened by validarDados
        // resubmits.
        dadosConfirmados = true;

        if (!validarDados())
            return;

        try {

            // The button stays disabled until the reply arrives or the request throws.
            btnConfirmar.setEnabled(false);

            // The reply is handled through handler.post, and every UI change below happens there.
            filtrosService = new SalvarFiltrosService(this, (erro, dados) -> handler.post(() -> {

                btnConfirmar.setEnabled(true);

                DefaultObj resposta = (DefaultObj) dados;

                boolean erroLocal = false;

                if (dados != null) {

                    if (resposta.isSuccess()) {

                        // Only a successful reply writes the edited filters and discount into
                        // taxiObj, marks the vehicle confirmed and saves it to the phone.
                        FiltroTaxistaObj[] filtros = filtroTaxistaObj.getFiltrosSolicitacao().toArray(new FiltroTaxistaObj[filtroTaxistaObj.getFiltrosSolicitacao().size()]);

                        FiltroTaxistaObj[] filtrosPg = filtroTaxistaObj.getFiltrosPagamento().toArray(new FiltroTaxistaObj[filtroTaxistaObj.getFiltrosPagamento().size()]);

                        taxiObj.setDesconto_maximo(filtroTaxistaObj.getDescontoMaximo());
                        taxiObj.setFiltros_solicitacao(filtros);
                        taxiObj.setFiltros_pagamento(filtrosPg);

                        taxiObj.setVeiculoConfirmado(true);

                        taxiObj.salvar(this);

                        //Se foi chamado pelo login, deve chamar a Main
                        if (chamadoPeloLogin) {
                            CrashUtil.log("Abrindo a MainTaxistaActivity pela classe PreferenciasCorridaActivity::salvar()");
                            Intent it = new Intent(PreferenciasCorridaActivity.this, MainTaxistaActivity.class);
                            // Opens MainTaxistaActivity with EXTRA_RECONTEXTUALIZACAO set and
                            // finishes this screen, so back does not return here.
                            it.putExtra(MainTaxistaActivity.EXTRA_RECONTEXTUALIZACAO, true);
                            startActivity(it);
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.preferencias_salvas), Toast.LENGTH_SHORT).show();
                            onBackPressed();
                        }

                    } else
                        erroLocal = true;

                } else
                    erroLocal = true;

                // Nothing is shown when there is no reply at all. A failed reply shows the
                // card-in-app warning, the error text, or the first validation message, checked in
                // that order.
                if (erroLocal && dados != null) {

                    // Verificar se é uma validação individual de campos
                    if (resposta.getValidationErrors() != null &&
                            resposta.getValidationErrors().length > 0) {

                        // When the first validation error names the card-in-app field,
                        // alertaCartaoApp is set and only its message is shown. The payment list
                        // shows the new label the next time mostrarDados rebuilds it, e.g. after a
                        // discount choice.
                        if (ACEITA_CARTAO_APP.equals(resposta.getValidationErrors()[0].getField())) {
                            alertaCartaoApp = true;
                            showMessageDialog(resposta.getValidationErrors()[0].getMessage());
                            return;
                        }
                    }

                    if (!Util.ehVazio(erro))
                        showMessageDialog(erro);
                    else if (resposta.getValidationErrors() != null && resposta.getValidationErrors().length > 0) {
                        showMessageDialog(resposta.getValidationErrors()[0].getMessage());
                    }
                }
            }));

            FcmConfigObj fcmConfigObj = FcmConfigObj.carregar(PreferenciasCorridaActivity.this);
            // The request carries the token loaded from FcmConfigObj as user id, plus the driver
            // id. The service's own error message is off because the callback shows its own.
            filtroTaxistaObj.setUser_id(fcmConfigObj.getToken());
            filtroTaxistaObj.setTaxistaId(taxiObj.getTaxistaID());
            filtrosService.setShowErrorMessage(false);
            filtrosService.enviar(filtroTaxistaObj);

        } catch (Exception ex) {
            // Any exception while building or sending the request re-enables the button and is
            // logged.
            btnConfirmar.setEnabled(true);
            CrashUtil.logException(ex);
        }
    }

    /**
     * Verificar se houve alterações
     *
     * @return boolean
     */
    private boolean isHouveAlteracoes() {

        // Compares the stored arrays with the edited lists index by index, relying on the same
        // order in both, as carregarFiltros builds the lists from those arrays; an empty side
        // skips that check.
        if (!Util.ehVazio(taxiObj.getFiltros_pagamento()) &&
                !Util.ehVazio(filtroTaxistaObj.getFiltrosPagamento())) {

            for (int i = 0; i < taxiObj.getFiltros_pagamento().length; i++) {

                if (taxiObj.getFiltros_pagamento()[i].getChecked() !=
                        filtroTaxistaObj.getFiltrosPagamento().get(i).getChecked()) {
                    return true;
                }
            }
        }

        if (!Util.ehVazio(taxiObj.getFiltros_solicitacao()) &&
                !Util.ehVazio(filtroTaxistaObj.getFiltrosSolicitacao())) {

            for (int i = 0; i < taxiObj.getFiltros_solicitacao().length; i++) {
                if (taxiObj.getFiltros_solicitacao()[i].getChecked() !=
                        filtroTaxistaObj.getFiltrosSolicitacao().get(i).getChecked()) {
                    return true;
                }
            }
        }

        // A discount counts as changed only when both values are set and differ; e.g. stored 10
        // against edited 5 is a change, but null against 5 is not.
        if (taxiObj.getDesconto_maximo() != null &&
                filtroTaxistaObj.getDescontoMaximo() != null) {
            if (!taxiObj.getDesconto_maximo().equals(
                    filtroTaxistaObj.getDescontoMaximo())) {
                return true;
            }
        }

        return false;
    }

    /***
     * Seleção de desconto máximo
     */
    private void setDesconto() {

        // With no discount options, nothing opens.
        if (arrayLimiteDescontos != null && arrayLimiteDescontos.length > 0) {

            String[] arrayFormatado = new String[arrayLimiteDescontos.length];

            int posicaoSelecionado = 0;

            for (int i = 0; i < arrayLimiteDescontos.length; i++) {

                // Preselects the option equal to the current discount, or the first option when
                // none matches. For example, options 0, 5 and 10 with 10 chosen give position 2
                // and the labels no discount, 5 percent and 10 percent.
                if (arrayLimiteDescontos[i].equals(filtroTaxistaObj.getDescontoMaximo()))
                    posicaoSelecionado = i;

                if (arrayLimiteDescontos[i] == 0)
                    arrayFormatado[i] = Util.getDynamicString(this, R.string.sem_desconto_option);
                else
                    arrayFormatado[i] = getString(R.string.percentual_de_desconto, arrayLimiteDescontos[i]);
            }

            if (!isDestroyed()) {
                Dialog.singleChoice(this,
                        Util.getDynamicString(this, R.string.alerta_desconto_maximo_title),
                        arrayFormatado,
                        posicaoSelecionado,
                        (dialog, which) -> {
                            // The choice is read from the checked position of the dialog's list,
                            // not from which.
                            AlertDialog dialogo = (AlertDialog) dialog;
                            int position = dialogo.getListView().getCheckedItemPosition();

                            filtroTaxistaObj.setDescontoMaximo(arrayLimiteDescontos[position]);
                            escolheuDesconto = true;
                            mostrarDados();

                            // The choice submits the form again only when salvar started this flow
                            // and dadosConfirmados is still true.
                            if (dadosConfirmados)
                                btnConfirmar.performClick();

                        })
                        .create().show();
            }
        }
    }
}
