/*
 * Shows a driver's ride lists under three tabs: available, pending and scheduled. Each tab header
 * also shows a counter. Available rides are fetched by the host MainTaxistaActivity and read back
 * from the CorridasDisponiveisTaxiObj cache, and mostrarCorridas receives pushed results. Pending
 * and scheduled rides come from lazily built services whose callbacks post UI work to the
 * activity's handler. The pending tab re-polls on that handler while pending rides exist. The tab
 * state kept in tabClicked decides which response may touch the list. The setup objects loaded in
 * onStart must be present before onResume, atualizarTela or the loaders run, because those
 * dereference them without checks.
 */
package br.com.pelrenia.taxi.drivermachine.taxista;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.obj.GCM.MessageController;
import br.com.pelrenia.taxi.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.pelrenia.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.pelrenia.taxi.drivermachine.obj.enumerator.TipoCorridaEnum;
import br.com.pelrenia.taxi.drivermachine.obj.json.CorridasDisponiveisObj;
import br.com.pelrenia.taxi.drivermachine.obj.json.CorridasPendentesObj;
import br.com.pelrenia.taxi.drivermachine.obj.json.CorridasProgramadasObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.RejeitarListSetupObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.pelrenia.taxi.drivermachine.obj.telas.CorridasDisponiveisTaxiObj;
import br.com.pelrenia.taxi.drivermachine.servico.CorridasPendentesService;
import br.com.pelrenia.taxi.drivermachine.servico.CorridasProgramadasService;
import br.com.pelrenia.taxi.drivermachine.servico.core.ICallback;
import br.com.pelrenia.taxi.drivermachine.taxista.corridasadapter.CorridasAdapter;
import br.com.pelrenia.taxi.drivermachine.taxista.ui.aceite.AceiteFragment;
import br.com.pelrenia.taxi.drivermachine.util.ConfiguracaoTaxistaUtil;
import br.com.pelrenia.taxi.drivermachine.util.CrashUtil;
import br.com.pelrenia.taxi.drivermachine.util.Util;

import com.google.android.gms.common.util.ArrayUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

public class CorridasFragment extends Fragment {

    private static final int REQUEST_CODE_CORRIDA_DETALHES = 12071;
    /**
     * Argument key holding the id of the tab to open first; newInstance writes it and onCreate
     * reads it.
     */
    public static final String ABA_PADRAO = "mostrar_aba_padrao";

    private TextView txtTabDisponiveis;
    private TextView txtTabProgramadas;
    private TextView txtTabPendentes;
    private View viewIndicatorTabDisponiveis;
    private View viewIndicatorTabProgramadas;
    private View viewIndicatorTabPendentes;
    private ListView listaCorridas;
    private ProgressBar pbLoadingIndicator;
    private TextView txtMensagem;
    /**
     * Rebuilt when a list is filled; set to null by limparListaCorridas so the next pending fill
     * creates a fresh adapter.
     */
    private CorridasAdapter adapterCorridas;
    /**
     * The three chosen rides are set when an item is tapped and cleared in onResume; only the
     * pending one drives later behaviour (polling kept in onPause, detail refresh after polling).
     */
    private CorridasDisponiveisObj.CorridaJson corridaEscolhida;
    private CorridasPendentesObj.CorridaPendenteJson corridaEscolhidaPendente;
    private CorridasProgramadasObj.CorridaProgramadaJson corridaEscolhidaProgramada;
    /**
     * Null is used on purpose before a performClick so the tab's click handler does not skip the
     * refetch for an already selected tab.
     */
    private TipoCorridaEnum tabClicked = TipoCorridaEnum.DISPONIVEIS;
    private AdapterView.OnItemClickListener itemListClick;
    private CorridasProgramadasService corridasProgramadasService;
    private CorridasPendentesService corridasPendentesService;
    private FcmConfigObj configObj;
    private ConfiguracaoTaxistaSetupObj configTaxistaObj;
    private TaxiSetupObj taxiObj;
    private SolicitacaoSetupObj solObj;
    /**
     * One list instance that is refilled in place, so an adapter built over it sees new data after
     * notifyDataSetChanged.
     */
    private ArrayList<CorridasPendentesObj.CorridaPendenteJson> listaCorridasPendentes;
    /**
     * Filled lazily from the RejeitarListSetupObj singleton the first time available rides are
     * rendered; until then the id-based counter treats nothing as rejected.
     */
    private RejeitarListSetupObj listaRejeitadas;
    /**
     * Kept as a single instance so removeCallbacks can cancel a pending poll before another one is
     * scheduled, keeping at most one chain alive.
     */
    private final Runnable carregarPendentesRunnable = () -> carregarCorridasPendentes(false);

    public CorridasFragment() {
    }

    /**
     * The int is stored unconverted; onCreate maps it back with TipoCorridaEnum.getEnumFromID.
     */
    public static CorridasFragment newInstance(int tabDefault) {
        CorridasFragment fragment = new CorridasFragment();
        Bundle args = new Bundle();
        args.putInt(ABA_PADRAO, tabDefault);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists so preencherCorridasPendentes can always clear and refill
        // it.
        listaCorridasPendentes = new ArrayList<>();

        if (getArguments() != null) {
            // Without arguments the default DISPONIVEIS tab stays selected.
            tabClicked = TipoCorridaEnum.getEnumFromID(getArguments().getInt(ABA_PADRAO));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.corridas_taxista, container, false);

        txtTabDisponiveis = v.findViewById(R.id.txtTabDisponiveis);
        // Unlike the other two tabs, the available tab refetches on every click, even when it is
        // already selected.
        txtTabDisponiveis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabClicked = TipoCorridaEnum.DISPONIVEIS;
                atualizarTela(true);
            }
        });

        txtTabProgramadas = v.findViewById(R.id.txtTabProgramadas);
        txtTabProgramadas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the tab already shown does nothing, which is why callers set tabClicked
                // to null before performClick.
                if (TipoCorridaEnum.PROGRAMADAS != tabClicked) {
                    tabClicked = TipoCorridaEnum.PROGRAMADAS;
                    atualizarTela(true);
                }
            }
        });

        txtTabPendentes = v.findViewById(R.id.txtTabPendentes);
        txtTabPendentes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TipoCorridaEnum.PENDENTES != tabClicked) {
                    tabClicked = TipoCorridaEnum.PENDENTES;
                    atualizarTela(true);
                }
            }
        });

        viewIndicatorTabDisponiveis = v.findViewById(R.id.viewIndicatorTabDisponiveis);
        viewIndicatorTabPendentes = v.findViewById(R.id.viewIndicatorTabPendentes);
        viewIndicatorTabProgramadas = v.findViewById(R.id.viewIndicatorTabProgramadas);

        txtMensagem = v.findViewById(R.id.txtMensagem);

        listaCorridas = v.findViewById(R.id.listaCorridas);
        pbLoadingIndicator = v.findViewById(R.id.pbLoadingIndicator);

        // Built once per view and attached to the list by every atualizarTela call.
        this.itemListClick = new ListView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> parent, final View v, int position, long id) {
                final Object item = parent.getItemAtPosition(position);

                // tabClicked can be null for a moment while a forced tab switch is in progress, so
                // taps then are ignored.
                if (item != null && tabClicked != null) {
                    Intent telaAceite = new Intent(getActivity(), CorridasDetalheActivity.class);
                    // SINGLE_TOP makes an instance of the detail activity already on top receive
                    // the intent instead of stacking a new one.
                    telaAceite.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Both presentations are prepared up front: the intent for the detail activity
                    // and an AceiteFragment with the same ride, and only one of them is used
                    // further down.
                    telaAceite.putExtra(CorridasDetalheActivity.EXTRA_TIPO, tabClicked.getID());

                    AceiteFragment fragment;
                    // The item's class must match the current tab; a mismatch only logs
                    // diagnostics and opens nothing.
                    if (tabClicked == TipoCorridaEnum.DISPONIVEIS &&
                            item instanceof CorridasDisponiveisObj.CorridaJson) {
                        corridaEscolhida = (CorridasDisponiveisObj.CorridaJson) item;
                        telaAceite.putExtra(Intent.EXTRA_INTENT, corridaEscolhida);
                        fragment = AceiteFragment.newInstance(TipoCorridaEnum.DISPONIVEIS.getID(), corridaEscolhida, false);
                    } else if (tabClicked == TipoCorridaEnum.PENDENTES &&
                            item instanceof CorridasPendentesObj.CorridaPendenteJson) {
                        corridaEscolhidaPendente = (CorridasPendentesObj.CorridaPendenteJson) item;
                        telaAceite.putExtra(Intent.EXTRA_INTENT, corridaEscolhidaPendente);
                        fragment = AceiteFragment.newInstance(TipoCorridaEnum.PENDENTES.getID(), corridaEscolhidaPendente, false);
                    } else if (tabClicked == TipoCorridaEnum.PROGRAMADAS &&
                            item instanceof CorridasProgramadasObj.CorridaProgramadaJson) {
                        corridaEscolhidaProgramada = (CorridasProgramadasObj.CorridaProgramadaJson) item;
                        telaAceite.putExtra(Intent.EXTRA_INTENT, corridaEscolhidaProgramada);
                        fragment = AceiteFragment.newInstance(TipoCorridaEnum.PROGRAMADAS.getID(), corridaEscolhidaProgramada, false);
                    } else {
                        CrashUtil.log("CorridaObj type: " + String.valueOf(item.getClass()));
                        CrashUtil.log("tabClicked: " + String.valueOf(tabClicked));
                        CrashUtil.logException(new Exception("Não foi possível selecionar item na lista de corridas"));
                        return;
                    }

                    // Accept and reject decisions from the fragment are forwarded to
                    // MainTaxistaActivity; requireNonNull throws if the fragment is detached when
                    // the callback fires.
                    fragment.setOnAceitarCallback((solicitacaoId, chamadoEmbarque, aviso) -> ((MainTaxistaActivity) Objects.requireNonNull(getActivity())).onAceitar(solicitacaoId, chamadoEmbarque, aviso));
                    fragment.setOnRejeitarCallback(solicitacaoId -> ((MainTaxistaActivity) Objects.requireNonNull(getActivity())).onRejeitar(solicitacaoId));

                    // The config flag chooses between overlaying AceiteFragment inside
                    // fragment_frame and launching CorridasDetalheActivity.
                    if (configTaxistaObj.isReskinTelaAceite()) {
                        FragmentActivity activity = (FragmentActivity) Objects.requireNonNull(getActivity());
                        activity.getSupportFragmentManager().beginTransaction()
                                .add(R.id.fragment_frame, fragment).commit();
                    } else {
                        startActivity(telaAceite);
                    }
                }
            }
        };

        return v;
    }

    /**
     * With buscarCorridas true the list is cleared and a fetch starts; with false only the tab
     * styling and cached data are shown again. Pending and scheduled lists are only drawn by their
     * service callbacks, while the available list is drawn at once from the cache.
     */
    public void atualizarTela(boolean buscarCorridas) {
        if (TipoCorridaEnum.DISPONIVEIS == tabClicked) {
            selecionarTabDisponiveis();
            // The available list is loaded by the activity, not by this fragment's services, so
            // the local spinner is hidden.
            pbLoadingIndicator.setVisibility(View.GONE);

            if (buscarCorridas) {
                // The message text is left visible here because preencherCorridasDisponiveis below
                // decides between message and list right away.
                limparListaCorridas(false);

                carregarCorridasDisponiveis();
            }

            // Renders whatever the cache currently holds, so the screen is not blank while the new
            // fetch runs.
            preencherCorridasDisponiveis(CorridasDisponiveisTaxiObj.getInstance().getCorridasJson());
        } else if (TipoCorridaEnum.PENDENTES == tabClicked) {
            // Opening the pending tab dismisses the pending-ride notification.
            MessageController.getInstance(getContext()).hidePendentesNotification();
            selecionarTabPendentes();

            if (buscarCorridas) {
                limparListaCorridas(true);
                carregarCorridasPendentes(false);
            }
        } else {
            selecionarTabProgramadas();

            if (buscarCorridas) {
                limparListaCorridas(true);
                carregarCorridasProgramadas(false);
            }
        }

        listaCorridas.setOnItemClickListener(this.itemListClick);
    }

    /**
     * Dropping the adapter reference forces the next fill to build a new adapter instead of
     * refreshing one that belongs to another tab's data.
     */
    private void limparListaCorridas(boolean limparMensagem) {
        adapterCorridas = null;
        listaCorridas.setAdapter(null);
        listaCorridas.setVisibility(View.GONE);
        if (limparMensagem) {
            txtMensagem.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the host activity's handler, or null after logging when getActivity() is null; every
     * caller checks for null before posting.
     */
    private Handler getHandler() {
        try {
            return ((MainTaxistaActivity) getActivity()).getHandler();
        } catch (NullPointerException exc) {
            CrashUtil.logException(exc);
        }

        return null;
    }

    /**
     * Runs only on the pending tab and only when no solicitation is active; otherwise it returns
     * without rescheduling, which ends the polling chain.
     */
    private void carregarCorridasPendentes(boolean showProgress) {
        if (tabClicked != TipoCorridaEnum.PENDENTES) {
            return;
        }

        if (!Util.ehVazio(solObj.getSolicitacaoID())) {
            // Se tem uma solicitação ativa, não precisa carregar as pendentes
            return;
        }

        // Remover execução de tarefa agendada
        if (getHandler() != null) {
            getHandler().removeCallbacks(carregarPendentesRunnable);
        }

        // The service and its callback are built once and reused for every later poll.
        if (corridasPendentesService == null && getContext() != null) {
            corridasPendentesService = new CorridasPendentesService(getContext(), new ICallback() {
                @Override
                public void callback(String erro, Serializable result) {
                    // UI work is handed to the activity handler; if the activity is gone the
                    // result is dropped.
                    if (getHandler() == null) {
                        return;
                    }

                    getHandler().post(() -> {
                        // The fragment may have been detached between the post and its execution.
                        if (getContext() == null) {
                            return;
                        }

                        pbLoadingIndicator.setVisibility(View.GONE);
                        boolean exibirErro = false;
                        if (result != null && ((CorridasPendentesObj) result).isSuccess()) {
                            CorridasPendentesObj corridasPendentesObj = (CorridasPendentesObj) result;

                            // Se não tiver mais disponíveis e estiver em outro aba, não atualizar a lista
                            if (tabClicked != TipoCorridaEnum.PENDENTES) {
                                return;
                            }

                            preencherCorridasPendentes(corridasPendentesObj.getResponse());

                            // When the ride the driver opened is no longer among the pending ones,
                            // its detail screen is asked to refresh.
                            if (corridaEscolhidaPendente != null) {
                                boolean corridaNaoEncontrada = true;
                                for (int i = 0; i < corridasPendentesObj.getResponse().getPendentes().length; i++) {
                                    CorridasPendentesObj.CorridaPendenteJson corridaPendenteJson = corridasPendentesObj.getResponse().getPendentes()[i];
                                    // Ids are compared without regard to case.
                                    if (corridaEscolhidaPendente.getId().equalsIgnoreCase(corridaPendenteJson.getId())) {
                                        corridaNaoEncontrada = false;
                                        break;
                                    }
                                }

                                if (corridaNaoEncontrada) {
                                    updateDetalhesCorridaPendenteAberto();
                                }
                            }

                            // The credit notice is copied into the taxi setup object only when the
                            // server sent one; an empty value keeps the old notice.
                            if (!Util.ehVazio(corridasPendentesObj.getResponse().getAviso_credito())) {
                                taxiObj.setAviso_credito(corridasPendentesObj.getResponse().getAviso_credito());
                            }

                            // Polling continues only while the reply lists at least one pending
                            // ride and a positive interval is configured; for example an interval
                            // of 20 seconds reposts the runnable after 20000 ms.
                            Integer tempoPollingPendencias = getTempoPollingPendencias();
                            if (tempoPollingPendencias != null && tempoPollingPendencias > 0
                                    && corridasPendentesObj.getResponse().getPendentes() != null
                                    && corridasPendentesObj.getResponse().getPendentes().length > 0) {
                                // Quando tem corridas pendentes, fica fazendo um polling
                                if (getHandler() != null) {
                                    getHandler().postDelayed(carregarPendentesRunnable, tempoPollingPendencias);
                                }
                            }
                        } else {
                            exibirErro = true;
                        }

                        // An error is shown only for a missing or unsuccessful result that came
                        // with a non-empty message.
                        if (exibirErro && !Util.ehVazio(erro)) {
                            Util.showMessageAviso(getContext(), erro);
                        }
                    });
                }
            });
        }

        // The request carries the FCM token as user id and the driver id, both from objects loaded
        // in onStart.
        CorridasPendentesObj request = new CorridasPendentesObj();
        request.setUser_id(configObj.getToken());
        request.setTaxista_id(taxiObj.getTaxistaID());
        corridasPendentesService.setShowProgress(showProgress);
        // The request is sent only when an activity is attached, the app is not in background and
        // enviar accepts it; the spinner shows only then.
        if (getActivity() != null && !isBackground() && corridasPendentesService.enviar(request)) {
            pbLoadingIndicator.setVisibility(View.VISIBLE);
        } else {
            // Validando agendamento se não rodou
            Integer tempoPollingPendencias = getTempoPollingPendencias();
            if (getHandler() != null && tempoPollingPendencias != null && tempoPollingPendencias > 0) {
                getHandler().postDelayed(carregarPendentesRunnable, tempoPollingPendencias);
            }
        }
    }

    /**
     * Relaunches the detail screen with the solicitation id of the chosen pending ride, so that
     * screen can reload a ride that stopped being pending.
     */
    private void updateDetalhesCorridaPendenteAberto() {
        if (getActivity() == null) {
            return;
        }

        // Se a corrida deixou de ser pendente, solicitar para atualizar os detalhes da corrida
        if (corridaEscolhidaPendente == null) {
            return;
        }

        // Acts only while the app is reported as paused; otherwise the call is ignored.
        if (!isPaused()) {
            return;
        }

        Intent telaDetalhes = new Intent(getActivity(), CorridasDetalheActivity.class);
        telaDetalhes.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        telaDetalhes.putExtra(CorridasDetalheActivity.EXTRA_SOLICITACAO_ID, corridaEscolhidaPendente.getId());
        startActivity(telaDetalhes);
    }

    /**
     * Converts the configured interval from seconds to milliseconds, e.g. 15 becomes 15000; null
     * means no interval is configured.
     */
    private Integer getTempoPollingPendencias() {
        Integer seconds = configTaxistaObj.getTempoPollingPendencias();
        if (seconds != null) {
            return seconds * 1000;
        }

        return null;
    }

    /**
     * Unlike the pending loader, this one checks neither the tab nor the activity state before
     * sending, and it never schedules a repeat.
     */
    private void carregarCorridasProgramadas(boolean showProgress) {
        if (corridasProgramadasService == null) {
            corridasProgramadasService = new CorridasProgramadasService(getContext(), new ICallback() {
                @Override
                public void callback(String erro, Serializable result) {
                    // The spinner is hidden before the handler check, so it goes away even when
                    // the handler is unavailable.
                    pbLoadingIndicator.setVisibility(View.GONE);

                    if (getHandler() == null) {
                        return;
                    }

                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (getContext() == null) {
                                return;
                            }

                            // Starts as true so a null result also counts as an error.
                            boolean exibirErro = true;
                            if (result != null) {
                                CorridasProgramadasObj corridasProgramadasObj = (CorridasProgramadasObj) result;

                                if (corridasProgramadasObj.isSuccess()) {
                                    exibirErro = false;
                                    // A successful reply is drawn only if the scheduled tab is
                                    // still selected; otherwise it is dropped without an error.
                                    if (tabClicked == TipoCorridaEnum.PROGRAMADAS) {
                                        preencherCorridasProgramadas(corridasProgramadasObj.getResponse());
                                    }
                                }
                            }

                            if (exibirErro && !Util.ehVazio(erro)) {
                                Util.showMessageAviso(getContext(), erro);
                            }
                        }
                    });

                }
            });

        }

        CorridasProgramadasObj request = new CorridasProgramadasObj();
        request.setUser_id(configObj.getToken());
        request.setTaxista_id(taxiObj.getTaxistaID());
        corridasProgramadasService.setShowProgress(showProgress);
        // The spinner appears only when the service reports that the request was actually sent.
        if (corridasProgramadasService.enviar(request)) {
            pbLoadingIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the periodic flag-config refresh; configurarAbaProgramada schedules it again on
        // the next onResume.
        if (getHandler() != null) {
            // Removendo a execução de atualização programada
            getHandler().removeCallbacks(atualizarAbaProgramadaRunnable);
        }
        // Removendo o listener que aguarda as configurações salvas
        if (configTaxistaObj != null) {
            // Detaches the listener so saved settings no longer update this fragment while it is
            // paused.
            configTaxistaObj.clearListener();
        }
        if (corridasProgramadasService != null) {
            corridasProgramadasService.hideProgress();
        }
        if (corridasPendentesService != null) {
            corridasPendentesService.hideProgress();
        }

        // Pending polling keeps running while paused if the driver opened a pending ride, so a
        // change in that ride can still reopen its detail screen.
        if (corridaEscolhidaPendente == null && getHandler() != null) {
            getHandler().removeCallbacks(carregarPendentesRunnable);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reloaded on every start so later code sees current settings, token, solicitation and
        // taxi status.
        configObj = FcmConfigObj.carregar(getContext());
        configTaxistaObj = ConfiguracaoTaxistaSetupObj.carregar(getContext());
        solObj = SolicitacaoSetupObj.carregar(getContext());
        taxiObj = TaxiSetupObj.carregar(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the choices means pending polling is no longer kept alive once the driver is
        // back on this screen.
        corridaEscolhida = null;
        corridaEscolhidaPendente = null;
        corridaEscolhidaProgramada = null;

        configurarAbaProgramada();

        // While a solicitation is active, the lists are not refreshed at all.
        if (!StatusSolicitacaoEnum.isSolicitacaoAtiva(getContext())) {
            if (tabClicked == TipoCorridaEnum.PENDENTES) {
                // Here the pending tab refetches directly, without a click.
                carregarCorridasPendentes(false);
            } else if (tabClicked == TipoCorridaEnum.PROGRAMADAS) {
                // Cleared so the click refetches: the listener ignores the tab already selected.
                tabClicked = null;
                txtTabProgramadas.performClick();
            } else {
                // The click runs atualizarTela(true), which refetches the available rides even
                // though that tab is already selected.
                txtTabDisponiveis.performClick();
            }
            // Draws the selected tab again without fetching; for the pending case this is what
            // applies the tab styling.
            atualizarTela(false);
        }
    }

    /**
     * Shows or hides the scheduled tab from the current config. A listener is set so that saved
     * settings, once posted to the handler, replace configTaxistaObj and update the tab. A
     * settings refresh is scheduled for 60 s later, and that refresh then repeats every 90 s.
     */
    private void configurarAbaProgramada() {
        configTaxistaObj.setListener(new ICallback() {
            @Override
            public void callback(String erro, Serializable response) {
                if (getHandler() == null) {
                    return;
                }

                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The listener's payload is cast to the config type; a failed cast or
                            // other error is only logged.
                            configTaxistaObj = (ConfiguracaoTaxistaSetupObj) response;
                            atualizarAbaProgramada();
                        } catch (Exception exc) {
                            CrashUtil.logException(exc);
                        }
                    }
                });
            }
        });
        atualizarAbaProgramada();

        if (getHandler() == null) {
            return;
        }
        // Agenda o recarregamento periódico da configuração da bandeira
        getHandler().postDelayed(atualizarAbaProgramadaRunnable, 60000L);
    }

    private void atualizarAbaProgramada() {
        if (configTaxistaObj.getExibir_programadas()) {
            txtTabProgramadas.setVisibility(View.VISIBLE);
        } else {
            txtTabProgramadas.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the tab counters and the list from a pending reply. When the reply has no scheduled
     * count, all three counters show 0. The adapter over listaCorridasPendentes is reused when
     * present and created otherwise.
     */
    private void preencherCorridasPendentes(CorridasPendentesObj.CorridasPendentes corridasPendentes) {
        if (corridasPendentes == null) {
            return;
        }

        boolean exibir = false;
        String qtdProgramadas = corridasPendentes.getProgramadas();
        if (qtdProgramadas != null) {
            // A null or empty pending array leaves exibir false, which shows the message instead
            // of the list.
            exibir = !Util.ehVazio(corridasPendentes.getPendentes());

            // Counts the available ids that are not in the rejected list, e.g. ids 5, 6 and 7 with
            // 6 rejected give 2.
            String quantidadeCorridas = String.valueOf(obterQtdCorridasNaoRejeitadas(corridasPendentes.getDisponiveisIds()));
            mostrarQuantidadeDisponiveis(quantidadeCorridas);

            mostrarQuantidadeProgramadas(corridasPendentes.getProgramadas());
            mostrarQuantidadePendentes(exibir ? String.valueOf(corridasPendentes.getPendentes().length) : "0");
        } else {
            mostrarQuantidadeDisponiveis("0");
            mostrarQuantidadePendentes("0");
            mostrarQuantidadeProgramadas("0");
        }

        atualizarAvisosListaCorrida(exibir);

        // The shared list is refilled in place rather than replaced, so an existing adapter over
        // it only needs notifyDataSetChanged.
        listaCorridasPendentes.clear();
        if (corridasPendentes.getPendentes() != null) {
            listaCorridasPendentes.addAll(ArrayUtils.toArrayList(corridasPendentes.getPendentes()));
        }
        if (adapterCorridas == null) {
            adapterCorridas = CorridasAdapter.createAdapter(getContext(), listaCorridasPendentes);
            listaCorridas.setAdapter(adapterCorridas);
        }
        adapterCorridas.notifyDataSetChanged();
    }

    /**
     * Returns 0 for a null array and the full length when no rejection list is loaded or it is
     * empty. Otherwise each int id is turned into a String before the lookup, e.g. ids 10, 11, 12
     * with "11" rejected give 2.
     */
    private int obterQtdCorridasNaoRejeitadas(int[] disponiveis) {
        if (disponiveis == null) {
            return 0;
        }

        if (listaRejeitadas == null || Util.ehVazio(listaRejeitadas.getListaSolicitacaoIds())) {
            return disponiveis.length;
        }

        int quantidadeNaoRejeitada = 0;
        for (int solicitacaoID : disponiveis) {
            if (!listaRejeitadas.isSolicitacaoIDRejected(String.valueOf(solicitacaoID))) {
                quantidadeNaoRejeitada++;
            }
        }

        return quantidadeNaoRejeitada;
    }

    /**
     * Same count for full ride objects, checked against the RejeitarListSetupObj singleton instead
     * of the cached field.
     */
    private int obterQtdCorridasNaoRejeitadas(CorridasDisponiveisObj.CorridaJson[] disponiveis) {
        int quantidadeNaoRejeitada = 0;
        for (CorridasDisponiveisObj.CorridaJson corrida : disponiveis) {
            if (!RejeitarListSetupObj.getInstance().isSolicitacaoIDRejected(corrida.getId())) {
                quantidadeNaoRejeitada++;
            }
        }
        return quantidadeNaoRejeitada;
    }

    /**
     * The list is first marked visible, then the empty check below decides again. A null reply or
     * null array counts as no scheduled rides and shows a dedicated message.
     */
    private void preencherCorridasProgramadas(CorridasProgramadasObj.CorridasProgramadas corridasProgramadas) {
        boolean exibirSemCorridas = true;
        boolean exibir = true;

        atualizarAvisosListaCorrida(exibir);

        if (corridasProgramadas != null && corridasProgramadas.getProgramadas() != null) {
            exibirSemCorridas = corridasProgramadas.getProgramadas().length == 0;

            String quantidadeCorridas = String.valueOf(obterQtdCorridasNaoRejeitadas(corridasProgramadas.getDisponiveisIds()));
            mostrarQuantidadeDisponiveis(quantidadeCorridas);

            // Here the pending counter comes from the id array in the scheduled reply.
            mostrarQuantidadePendentes(String.valueOf(corridasProgramadas.getPendentesIds().length));

            mostrarQuantidadeProgramadas(String.valueOf(corridasProgramadas.getProgramadas().length));
        } else {
            mostrarQuantidadeDisponiveis("0");
            mostrarQuantidadePendentes("0");
            mostrarQuantidadeProgramadas("0");
        }

        if (exibirSemCorridas) {
            listaCorridas.setVisibility(View.GONE);
            txtMensagem.setText(Util.getDynamicString(getContext(), R.string.nenhumaCorridaProgramadaNoMomento));
            txtMensagem.setVisibility(View.VISIBLE);
        } else {
            txtMensagem.setVisibility(View.GONE);
            listaCorridas.setVisibility(View.VISIBLE);
            // A new adapter is built on every fill, replacing any earlier one.
            adapterCorridas = CorridasAdapter.createAdapter(getContext(), corridasProgramadas.getProgramadas());
            listaCorridas.setAdapter(adapterCorridas);
            adapterCorridas.notifyDataSetChanged();
        }
    }

    /**
     * Drops rides the driver rejected before rendering. The array is rebuilt only when at least
     * one was removed; for example four rides with one rejected leave three, and the counter reads
     * 3. When nothing is left, the adapter is not replaced and atualizarAvisosListaCorrida hides
     * the list.
     */
    protected void preencherCorridasDisponiveis(CorridasDisponiveisObj.CorridaJson[] disponiveis) {
        boolean temCorridas = disponiveis != null && disponiveis.length > 0;

        if (listaRejeitadas == null) {
            listaRejeitadas = RejeitarListSetupObj.getInstance();
        }
        if (temCorridas && listaRejeitadas.qtdSolicitacoesNaLista() > 0) {
            int qtdRejeitada = 0;
            ArrayList<CorridasDisponiveisObj.CorridaJson> arrayList = new ArrayList<>();
            for (int i = 0; i < disponiveis.length; i++) {
                if (!listaRejeitadas.isSolicitacaoIDRejected(disponiveis[i].getId())) {
                    arrayList.add(disponiveis[i]);
                } else {
                    qtdRejeitada++;
                }
            }

            if (qtdRejeitada > 0) {
                CorridasDisponiveisObj.CorridaJson[] corridaJsons = new CorridasDisponiveisObj.CorridaJson[arrayList.size()];
                arrayList.toArray(corridaJsons);
                disponiveis = corridaJsons;
                temCorridas = corridaJsons.length > 0;
            }
        }

        // Decides between list and message before the counter is updated, using the filtered
        // result.
        atualizarAvisosListaCorrida(temCorridas);

        String quantidadeCorridas = disponiveis != null ? String.valueOf(disponiveis.length) : "0";
        mostrarQuantidadeDisponiveis(quantidadeCorridas);

        if (temCorridas) {
            adapterCorridas = CorridasAdapter.createAdapter(getContext(), disponiveis);
            listaCorridas.setAdapter(adapterCorridas);
            adapterCorridas.notifyDataSetChanged();
        }
    }

    /**
     * Takes an available or a pending reply delivered from outside the fragment. It refreshes the
     * list for the matching tab, may switch tabs according to the novelty flags in
     * CorridasDisponiveisTaxiObj, clears those flags and updates every counter. Other object types
     * are ignored.
     */
    public void mostrarCorridas(Object corridas) {
        if (corridas instanceof CorridasDisponiveisObj) {
            CorridasDisponiveisObj corridasDisponiveisObj = (CorridasDisponiveisObj) corridas;

            if (corridasDisponiveisObj.isSuccess()) {
                CorridasDisponiveisTaxiObj instance = CorridasDisponiveisTaxiObj.getInstance();

                // Só atualiza a lista se estiver na aba de disponíveis
                if (tabClicked == TipoCorridaEnum.DISPONIVEIS) {
                    preencherCorridasDisponiveis(corridasDisponiveisObj.getResponse().getDisponiveis());
                }

                // The flags are checked in order: a new available ride keeps the current tab, a
                // new pending one refreshes or opens the pending tab, and a new scheduled ride
                // only switches tab when the scheduled tab is enabled.
                if (instance.getNovaCorridaDisponivel()) {
                    // Não atualiza a aba
                } else if (instance.getNovaCorridaPendente()) {
                    if (tabClicked == TipoCorridaEnum.PENDENTES) {
                        carregarCorridasPendentes(false);
                    } else if (corridasDisponiveisObj.getResponse().getPendentes_ids() != null &&
                            corridasDisponiveisObj.getResponse().getPendentes_ids().length != 0) {
                        txtTabPendentes.performClick();
                    }
                } else if (configTaxistaObj.getExibir_programadas() && instance.getNovaCorridaProgramada()
                        && (tabClicked == TipoCorridaEnum.PROGRAMADAS
                        || !"0".equals(corridasDisponiveisObj.getResponse().getProgramadas()))) {
                    // Clearing the tab makes the following click refetch even if the scheduled tab
                    // is already selected.
                    tabClicked = null;
                    txtTabProgramadas.performClick();
                }
                // All three flags are reset after any successful available reply, so each novelty
                // triggers at most one tab change.
                instance.setNovaCorridaDisponivel(false);
                instance.setNovaCorridaPendente(false);
                instance.setNovaCorridaProgramada(false);

                // An absent id array counts as none.
                mostrarQuantidadePendentes(corridasDisponiveisObj.getResponse().getPendentes_ids() == null ? "0" : String.valueOf(corridasDisponiveisObj.getResponse().getPendentes_ids().length));
                mostrarQuantidadeProgramadas(corridasDisponiveisObj.getResponse().getProgramadas());
                mostrarQuantidadeDisponiveis(String.valueOf(obterQtdCorridasNaoRejeitadas(corridasDisponiveisObj.getResponse().getDisponiveis())));
            }
        } else if (corridas instanceof CorridasPendentesObj) {
            CorridasPendentesObj corridasObj = (CorridasPendentesObj) corridas;

            if (corridasObj.isSuccess()) {
                CorridasDisponiveisTaxiObj instance = CorridasDisponiveisTaxiObj.getInstance();

                // Só atualiza a lista se estiver na aba de pendentes
                if (tabClicked == TipoCorridaEnum.PENDENTES) {
                    preencherCorridasPendentes(corridasObj.getResponse());
                }

                // A pending reply always forces the pending tab open and refetched, whatever tab
                // was selected.
                tabClicked = null;
                txtTabPendentes.performClick();

                instance.setNovaCorridaDisponivel(false);
                instance.setNovaCorridaPendente(false);
                instance.setNovaCorridaProgramada(false);

                mostrarQuantidadeDisponiveis(String.valueOf(obterQtdCorridasNaoRejeitadas(corridasObj.getResponse().getDisponiveisIds())));
                mostrarQuantidadeProgramadas(corridasObj.getResponse().getProgramadas());
                mostrarQuantidadePendentes(corridasObj.getResponse().getPendentes() == null ? "0" : String.valueOf(corridasObj.getResponse().getPendentes().length));
            }
        }
    }

    /**
     * Writes the tab label followed by the count in parentheses, e.g. "3" gives label plus " (3)";
     * a null or empty count shows 0. The call does nothing without a context.
     */
    private void mostrarQuantidadeDisponiveis(String quantidadeCorridas) {
        if (getContext() == null) {
            return;
        }
        txtTabDisponiveis.setText(getContext().getString(R.string.abvdisponiveis) + " (" + (Util.ehVazio(quantidadeCorridas) ? "0" : quantidadeCorridas) + ")");
    }

    private void mostrarQuantidadePendentes(String quantidadeCorridas) {
        if (getContext() == null) {
            return;
        }
        txtTabPendentes.setText(getContext().getString(R.string.abvpendentes) + " (" + (Util.ehVazio(quantidadeCorridas) ? "0" : quantidadeCorridas) + ")");
    }

    private void mostrarQuantidadeProgramadas(String quantidadeCorridas) {
        if (getContext() == null) {
            return;
        }
        txtTabProgramadas.setText(getContext().getString(R.string.abvprogramadas) + " (" + (Util.ehVazio(quantidadeCorridas) ? "0" : quantidadeCorridas) + ")");
    }

    /**
     * Decides visibility from the adapter currently attached: the list shows only when it has at
     * least one row.
     */
    protected void atualizarAvisosListaCorrida() {
        boolean exibir = adapterCorridas != null && adapterCorridas.getCount() > 0;
        atualizarAvisosListaCorrida(exibir);
    }

    private void atualizarAvisosListaCorrida(boolean exibir) {
        // A busy (OCUPADO) taxi never sees the list, whatever was passed in.
        exibir = exibir && StatusTaxiEnum.OCUPADO != taxiObj.getStatus();
        txtMensagem.setVisibility(!exibir ? View.VISIBLE : View.GONE);
        listaCorridas.setVisibility(exibir ? View.VISIBLE : View.GONE);
        // The message text is set even when it is hidden: busy drivers get a prompt to change
        // status, with a different text when the bottom sheet frame exists and the taxi is
        // executive; everyone else gets the no-rides text.
        if (StatusTaxiEnum.OCUPADO.getData().equals(taxiObj.getStatus().getData())) {
            int msgDefault = getFrameBottomSheet() != null && Util.isTaxiExecutivo(getContext()) ?
                    R.string.mude_status_conectado :
                    R.string.mudeStatusLivre;
            txtMensagem.setText(Util.getDynamicString(getContext(), msgDefault));
        } else {
            txtMensagem.setText(Util.getDynamicString(getContext(), R.string.nenhumaCorridaNoMomento));
        }
    }

    /**
     * Each tab selector shows only its own indicator, greys the other two labels and makes its own
     * label bold.
     */
    private void selecionarTabDisponiveis() {
        if (getContext() == null) {
            return;
        }

        viewIndicatorTabDisponiveis.setVisibility(View.VISIBLE);
        viewIndicatorTabPendentes.setVisibility(View.GONE);
        viewIndicatorTabProgramadas.setVisibility(View.GONE);

        txtTabPendentes.setTextColor(ContextCompat.getColor(getContext(), R.color.neutral4));
        txtTabProgramadas.setTextColor(ContextCompat.getColor(getContext(), R.color.neutral4));
        txtTabPendentes.setTypeface(null);
        txtTabProgramadas.setTypeface(null);
        // The style is applied before the bold typeface so the typeface set next is the one that
        // remains.
        txtTabDisponiveis.setTextAppearance(getContext(), R.style.TextColor);
        txtTabDisponiveis.setTypeface(Typeface.DEFAULT_BOLD);
    }

    private void selecionarTabPendentes() {
        if (getContext() == null) {
            return;
        }

        viewIndicatorTabDisponiveis.setVisibility(View.GONE);
        viewIndicatorTabPendentes.setVisibility(View.VISIBLE);
        viewIndicatorTabProgramadas.setVisibility(View.GONE);

        txtTabDisponiveis.setTextColor(ContextCompat.getColor(getContext(), R.color.neutral4));
        txtTabProgramadas.setTextColor(ContextCompat.getColor(getContext(), R.color.neutral4));
        txtTabDisponiveis.setTypeface(null);
        txtTabProgramadas.setTypeface(null);
        txtTabPendentes.setTextAppearance(getContext(), R.style.TextColor);
        txtTabPendentes.setTypeface(Typeface.DEFAULT_BOLD);
    }

    private void selecionarTabProgramadas() {
        if (getContext() == null) {
            return;
        }

        viewIndicatorTabDisponiveis.setVisibility(View.GONE);
        viewIndicatorTabPendentes.setVisibility(View.GONE);
        viewIndicatorTabProgramadas.setVisibility(View.VISIBLE);

        txtTabDisponiveis.setTextColor(ContextCompat.getColor(getContext(), R.color.neutral4));
        txtTabPendentes.setTextColor(ContextCompat.getColor(getContext(), R.color.neutral4));
        txtTabDisponiveis.setTypeface(null);
        txtTabPendentes.setTypeface(null);
        txtTabProgramadas.setTextAppearance(getContext(), R.style.TextColor);
        txtTabProgramadas.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Delegates the fetch to the host activity; a NullPointerException when the fragment is
     * detached is only logged.
     */
    private void carregarCorridasDisponiveis() {
        try {
            ((MainTaxistaActivity) getActivity()).carregarCorridasDisponiveis();
        } catch (NullPointerException exc) {
            CrashUtil.logException(exc);
        }

    }

    private final Runnable atualizarAbaProgramadaRunnable = new Runnable() {
        @Override
        public void run() {
            // Asks for the flag settings to be loaded again, then re-posts itself every 90 s until
            // onPause removes it.
            ConfiguracaoTaxistaUtil.getConfiguracoesBandeira(getContext());

            if (getHandler() == null) {
                return;
            }
            getHandler().postDelayed(atualizarAbaProgramadaRunnable, 90000L);
        }
    };

    /**
     * These helpers cast the host to MainTaxistaActivity and assume an attached activity.
     */
    private FrameLayout getFrameBottomSheet() {
        return ((MainTaxistaActivity) getActivity()).getFrameBottomSheet();
    }

    private boolean isBackground() {
        return ((MainTaxistaActivity) getActivity()).isAppBackground();
    }

    private boolean isPaused() {
        return ((MainTaxistaActivity) getActivity()).isAppPaused();
    }

    /**
     * Public way to switch tabs; the id is mapped with getEnumFromID and the new tab is always
     * refetched.
     */
    public void setTab(int tipoTabID) {
        this.tabClicked = TipoCorridaEnum.getEnumFromID(tipoTabID);
        atualizarTela(true);
    }
}
