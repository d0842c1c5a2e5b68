package br.com.pelrenia.taxi.drivermachine.taxista;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import br.com.pelrenia.taxi.drivermachine.BaseFragmentActivity;
import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.customviews.HorizontalScrollViewPaginavel;
import br.com.pelrenia.taxi.drivermachine.obj.json.ObterDesafiosObj;
import br.com.pelrenia.taxi.drivermachine.obj.json.ParticiparDesafioObj;
import br.com.pelrenia.taxi.drivermachine.obj.telas.DesafioObj;
import br.com.pelrenia.taxi.drivermachine.servico.ObterDesafiosService;
import br.com.pelrenia.taxi.drivermachine.servico.ParticiparDesafioService;
import br.com.pelrenia.taxi.drivermachine.servico.core.ICallback;
import br.com.pelrenia.taxi.drivermachine.servico.core.ISimpleCallback;
import br.com.pelrenia.taxi.drivermachine.taxista.adapters.DesafioAdapter;
import br.com.pelrenia.taxi.drivermachine.util.CrashUtil;
import br.com.pelrenia.taxi.drivermachine.util.ModalBottomSheet;
import br.com.pelrenia.taxi.drivermachine.util.Util;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class DesafiosActivity extends BaseFragmentActivity {
    /**
     * Tab ids double as offsets from the middle tab: the scroll page index is aba + 1 (0 to 2) and
     * the indicator shifts by aba widths.
     */
    private static final int ABA_ANTERIORES = -1, ABA_ATUAIS = 0, ABA_PROXIMOS = 1;
    private static final String FORMATO_DATA = "yyyy-MM-dd HH:mm:ss";

    private TextView txtTabAnteriores, txtTabAtuais, txtTabProximos, txtNenhumAnterior, txtNenhumDisponivel, txtNenhumProgramado, txtMsgErro, txtMensagemTopo, txtToqueEmUmCard;
    private ConstraintLayout clAbaAtual, clAbaAnteriores, clAbaProximos;
    private RecyclerView recyclerAnteriores, recyclerAtuais, recyclerProximos;
    private HorizontalScrollViewPaginavel scrollListas;
    private NestedScrollView scrollAbaAtual;
    private ProgressBar pbCarregando;
    private Button btnTentarNovamente;
    private BottomSheetDialog bottomSheet;
    private DesafioAdapter anterioresAdapter, atuaisAdapter, proximosAdapter;
    private View viewAbaSelecionada;
    private boolean erroObterDesafios;
    private Comparator<DesafioObj> comparator;
    private ObterDesafiosService obterDesafiosService;
    private ParticiparDesafioService participarService;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.desafios_activity);

        //Header
        findViewById(R.id.btnBackHeader).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.btnVisibilidade).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.txtHeader)).setText(R.string.desafios);

        txtTabAnteriores = findViewById(R.id.txtTabAnteriores);
        txtTabAnteriores.setOnClickListener(v -> selecionarAba(ABA_ANTERIORES, true));
        txtTabAtuais = findViewById(R.id.txtTabAtuais);
        txtTabAtuais.setOnClickListener(v -> selecionarAba(ABA_ATUAIS, true));
        txtTabProximos = findViewById(R.id.txtTabProximos);
        txtTabProximos.setOnClickListener(v -> selecionarAba(ABA_PROXIMOS, true));
        txtNenhumAnterior = findViewById(R.id.txtNenhumAnterior);
        txtNenhumDisponivel = findViewById(R.id.txtNenhumDisponivel);
        txtNenhumProgramado = findViewById(R.id.txtNenhumProgramado);
        txtMsgErro = findViewById(R.id.txtMsgErro);
        txtMensagemTopo = findViewById(R.id.txtMensagemTopo);
        txtToqueEmUmCard = findViewById(R.id.txtToqueEmUmCard);
        viewAbaSelecionada = findViewById(R.id.viewAbaSelecionada);
        pbCarregando = findViewById(R.id.pbCarregando);
        recyclerAnteriores = findViewById(R.id.recyclerAnteriores);
        recyclerAtuais = findViewById(R.id.recyclerAtuais);
        recyclerProximos = findViewById(R.id.recyclerProximos);
        scrollListas = findViewById(R.id.scrollListas);
        scrollAbaAtual = findViewById(R.id.scrollAbaAtual);
        clAbaAtual = findViewById(R.id.clAbaAtual);
        clAbaAnteriores = findViewById(R.id.clAbaAnteriores);
        clAbaProximos = findViewById(R.id.clAbaProximos);

        btnTentarNovamente = findViewById(R.id.btnTentarNovamente);
        btnTentarNovamente.setOnClickListener(view -> obterDesafios());

        //configurar o callback dos adapters
        ISimpleCallback callbackDesafioAtual = new ISimpleCallback<Integer>() {
            @Override
            public void callback(Integer idDesafio) {
                //Não continuar caso exista algo em andamento
                if ((participarService != null && participarService.isRunning()) || (bottomSheet != null && bottomSheet.isShowing())) {
                    return;
                }
                //Não continuar caso este já esteja ativo
                if (taxiObj.getDesafioAtivoId() != null && taxiObj.getDesafioAtivoId().equals(idDesafio)) {
                    return;
                }

                // When another challenge is active, the sheet warns that it will be paused.
                // Otherwise it explains that only one challenge runs at a time.
                if (taxiObj.getDesafioAtivoId() != null) {
                    bottomSheet = ModalBottomSheet.show(DesafiosActivity.this, getString(R.string.pausar_desafio_atual_pergunta), getString(R.string.desafio_atual_sera_pausado), true,
                            getString(R.string.aceitar_novo_desafio), () -> participarDesafio(idDesafio), getString(R.string.cancelar));
                } else {
                    bottomSheet = ModalBottomSheet.show(DesafiosActivity.this, getString(R.string.aceitar_desafio_pergunta), getString(R.string.apenas_um_desafio_por_vez),
                            false, getString(R.string.aceitar_desafio), () -> participarDesafio(idDesafio), getString(R.string.cancelar));
                }
            }
        };
        ISimpleCallback callbackDesafioProximo = new ISimpleCallback<Integer>() {
            @Override
            public void callback(Integer idDesafio) {
                //Não continuar caso exista algo em andamento
                if (bottomSheet != null && bottomSheet.isShowing()) {
                    return;
                }
                bottomSheet = ModalBottomSheet.show(DesafiosActivity.this, getString(R.string.desafio_programado), getString(R.string.desafio_nao_disponivel_ainda));
            }
        };
        // Active challenges come first, then later end dates. A challenge whose end date does not
        // parse is pushed toward the end. For example, ends on day 20 and day 10 sort as 20, 10.
        comparator = (o1, o2) -> {
            if (o1.isAtivo() && !o2.isAtivo()) {
                return -1;
            }
            if (o2.isAtivo() && !o1.isAtivo()) {
                return 1;
            }

            Date dataHoraFim1 = Util.getDateFromString(o1.getDataHoraFim(), FORMATO_DATA), dataHoraFim2;
            if (dataHoraFim1 == null) {
                return 1;
            }

            dataHoraFim2 = Util.getDateFromString(o2.getDataHoraFim(), FORMATO_DATA);
            if (dataHoraFim2 == null) {
                return -1;
            }
            //ordenar decresc
            return dataHoraFim2.compareTo(dataHoraFim1);
        };
        // The previous-challenges list gets no callback. Only current and scheduled cards react to
        // taps.
        anterioresAdapter = new DesafioAdapter(this, new ArrayList<>(), null);
        atuaisAdapter = new DesafioAdapter(this, new ArrayList<>(), callbackDesafioAtual);
        proximosAdapter = new DesafioAdapter(this, new ArrayList<>(), callbackDesafioProximo);

        recyclerAnteriores.setAdapter(anterioresAdapter);
        recyclerAtuais.setAdapter(atuaisAdapter);
        recyclerProximos.setAdapter(proximosAdapter);

        //Antes de carregar os desafios, selecionar a aba atual, assim a lista de desafio fica visivel mas com mensagem de carregando
        scrollListas.setOnPosicaoAjustada((posicao) -> selecionarAba(posicao - 1, false));
        // Selected before loading so the current list is already on screen while the progress bar
        // shows.
        selecionarAba(ABA_ATUAIS, true);
        obterDesafios();

        //Na primeira definição do layout, verificar o tamanho de scrollListas para o scroll dele
        scrollListas.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removed first so the sizing below runs only on the first layout.
                scrollListas.removeOnLayoutChangeListener(this);
                //Exibir layouts
                recyclerAnteriores.setVisibility(View.VISIBLE);
                recyclerProximos.setVisibility(View.VISIBLE);
                clAbaAtual.setVisibility(View.VISIBLE);
                //Definir altura do "nenhum desafio disponivel" com base no tamanho da tela
                txtNenhumDisponivel.getLayoutParams().height = scrollAbaAtual.getHeight() - clAbaAtual.getPaddingTop();

                //Definir largura = ao tamanhho do scrollListas, dessa forma, o scroll ficará paginado e o limitador da aba atual, não será maior que a area pintável
                int largura = scrollListas.getWidth();
                scrollAbaAtual.getLayoutParams().width = largura;
                clAbaAnteriores.getLayoutParams().width = largura;
                clAbaProximos.getLayoutParams().width = largura;
                // Page offsets match the widths set above: page i starts at i * largura. With a
                // width of 1080, the pages are 0, 1080 and 2160.
                scrollListas.setPosicoes(new int[]{0, largura, largura * 2});

                // Posted so the scroll happens after the new widths are laid out. Offset largura
                // is the middle page, the current tab.
                handler.post(() -> scrollListas.scrollTo(largura, 0));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Seleciona a aba passada como parametro
     */
    private void selecionarAba(int aba, boolean deveAjustarPosicao) {
        //selecionar a posição da view que indica a aba selecionada e title
        txtTabAnteriores.setTextAppearance(this, aba == ABA_ANTERIORES ? R.style.TextColor : R.style.TabBackground);
        txtTabAnteriores.setTypeface(aba == ABA_ANTERIORES ? Typeface.DEFAULT_BOLD : null);
        txtTabAtuais.setTextAppearance(this, aba == ABA_ATUAIS ? R.style.TextColor : R.style.TabBackground);
        txtTabAtuais.setTypeface(aba == ABA_ATUAIS ? Typeface.DEFAULT_BOLD : null);
        txtTabProximos.setTextAppearance(this, aba == ABA_PROXIMOS ? R.style.TextColor : R.style.TabBackground);
        txtTabProximos.setTypeface(aba == ABA_PROXIMOS ? Typeface.DEFAULT_BOLD : null);
        // With the indicator resting under the middle tab, -1 moves it one tab width left, 0 keeps
        // it in place and 1 moves it one width right.
        viewAbaSelecionada.animate().translationX(aba * viewAbaSelecionada.getWidth());

        //Se selecionou o título da aba, fazer scroll direto para ela
        if (deveAjustarPosicao) {
            // Converts tab id -1..1 into page index 0..2.
            scrollListas.scrollToIndex(aba + 1, false);
        }
    }

    /**
     * Obter lista de desafios disponiveis através de um serviço, ao finalizar, organizar em suas listas
     */
    private void obterDesafios() {
        // A load already in flight is not duplicated.
        if (obterDesafiosService != null && obterDesafiosService.isRunning()) {
            return;
        }

        obterDesafiosService = new ObterDesafiosService(this, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable respostaObj) {
                pbCarregando.setVisibility(View.GONE);
                // Assumes failure until a successful, parsed response clears the flag below.
                erroObterDesafios = true;

                if (respostaObj != null && Util.ehVazio(msgErro)) {
                    ObterDesafiosObj resposta = (ObterDesafiosObj) respostaObj;
                    if (resposta.isSuccess() && resposta.getResponse() != null) {
                        erroObterDesafios = false;
                        DesafioObj[] desafios = resposta.getResponse().getDesafios();

                        ArrayList<DesafioObj> listaAnteriores = new ArrayList<>(), listaAtuais = new ArrayList<>(), listaProximos = new ArrayList<>();
                        //Separar os desafios em anteriores, atuais e proximos
                        for (DesafioObj desafio : desafios) {
                            Date dataHoraInicio = Util.getDateFromString(desafio.getDataHoraInicio(), FORMATO_DATA), dataHoraFim = Util.getDateFromString(desafio.getDataHoraFim(), FORMATO_DATA);
                            // Challenges with unparsable dates are logged and left out of every
                            // list.
                            if (dataHoraInicio == null || dataHoraFim == null) {
                                CrashUtil.logException(new Exception("Desafio com datas inválidas retornado - " + desafio.getId()));
                                continue;
                            }

                            // Scheduled is checked before previous. Anything that is neither goes
                            // to the current list.
                            if (desafio.isProgramado()) {
                                listaProximos.add(desafio);
                                continue;
                            } else if (desafio.isAnterior()) {
                                listaAnteriores.add(desafio);
                                continue;
                            }

                            if (desafio.isAtivo()) {
                                //Guardar id e progresso do desafio ativo no taxiObj
                                taxiObj.setDesafioAtivoId(desafio.getId());
                                taxiObj.setProgressoDesafioAtivo(desafio.getProgresso(DesafiosActivity.this));
                            }

                            listaAtuais.add(desafio);
                        }

                        //Ordenar as listas: desafio ativo primeiro, depois por maior data final
                        Collections.sort(listaAnteriores, comparator);
                        Collections.sort(listaAtuais, comparator);
                        Collections.sort(listaProximos, comparator);

                        // Inserting at 0 relies on the lists being empty. Items are only added on
                        // success, and the retry button that calls this again is visible only
                        // after a failure.
                        anterioresAdapter.getDesafiosList().addAll(listaAnteriores);
                        anterioresAdapter.notifyItemRangeInserted(0, listaAnteriores.size());
                        atuaisAdapter.getDesafiosList().addAll(listaAtuais);
                        atuaisAdapter.notifyItemRangeInserted(0, listaAtuais.size());
                        proximosAdapter.getDesafiosList().addAll(listaProximos);
                        proximosAdapter.notifyItemRangeInserted(0, listaProximos.size());

                        // The hint to tap a card shows only when there are current challenges and
                        // none is active.
                        if (!listaAtuais.isEmpty() && taxiObj.getDesafioAtivoId() == null) {
                            txtMensagemTopo.setVisibility(View.VISIBLE);
                            txtToqueEmUmCard.setVisibility(View.VISIBLE);
                        }
                        //Exibir avisos de nenhum resultado
                        txtNenhumAnterior.setVisibility(listaAnteriores.isEmpty() ? View.VISIBLE : View.GONE);
                        txtNenhumDisponivel.setVisibility(listaAtuais.isEmpty() ? View.VISIBLE : View.GONE);
                        txtNenhumProgramado.setVisibility(listaProximos.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                }

                if (erroObterDesafios) {
                    txtMsgErro.setVisibility(View.VISIBLE);
                    btnTentarNovamente.setVisibility(View.VISIBLE);
                }
            }
        });

        // When the request cannot be sent, the error and retry button show at once instead of the
        // progress bar.
        if (obterDesafiosService.enviar(new ObterDesafiosObj())) {
            pbCarregando.setVisibility(View.VISIBLE);
            txtMsgErro.setVisibility(View.GONE);
            btnTentarNovamente.setVisibility(View.GONE);
        } else {
            erroObterDesafios = true;
            txtMsgErro.setVisibility(View.VISIBLE);
            btnTentarNovamente.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Serviço que participa do desafio passado e tem suas mensagens do devido callback
     * Manter desafio atual atualizado no objeto e ocultar as mensagens
     * de nenhum desafio em progresso
     *
     * @param idDesafio id do desafio a participar
     */
    private void participarDesafio(Integer idDesafio) {
        if (participarService != null && participarService.isRunning()) {
            //Isso não deve acontecer, pois não deve estar clicando em outros adapters, enquanto está acontecendo algo
            return;
        }

        participarService = new ParticiparDesafioService(this, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable respostaObj) {
                //Exibir aviso de erro caso algo inesperado tenha ocorrido
                boolean exibirMensagemErro = true;
                if (respostaObj != null && Util.ehVazio(msgErro)) {
                    ParticiparDesafioObj resposta = (ParticiparDesafioObj) respostaObj;
                    if (resposta.isSuccess()) {
                        exibirMensagemErro = false;

                        handler.post(() -> {
                            //Ocultar mensagem inicial e mensagem de nenhum desafio ativo
                            txtMensagemTopo.setVisibility(View.GONE);
                            txtToqueEmUmCard.setVisibility(View.GONE);

                            // The previous id is read before it is overwritten, so that challenge
                            // can be found and paused below.
                            Integer anteriorIdAtivo = taxiObj.getDesafioAtivoId();
                            //Alterar desafio ativo em memoria, em armazenamento e visualmente
                            taxiObj.setDesafioAtivoId(idDesafio);

                            //Percorrer lista de desafios atuais, pausando o desafio atual e exibir novo desafio ativo
                            //A posição do desafio novo ativado será salvo para que assim seja chamado o move da lista e passar o mesmo para o index 0
                            int posicaoContemplado = -1;
                            ArrayList<DesafioObj> atuais = atuaisAdapter.getDesafiosList();
                            for (int i = 0; i < atuais.size(); i++) {
                                DesafioObj desafio = atuais.get(i);
                                if (anteriorIdAtivo != null && anteriorIdAtivo.equals(desafio.getId())) {
                                    desafio.setStatusPausado();
                                    atuaisAdapter.notifyItemChanged(i);
                                } else if (idDesafio.equals(desafio.getId())) {
                                    taxiObj.setProgressoDesafioAtivo(desafio.getProgresso(DesafiosActivity.this));

                                    desafio.setStatusAtivo();
                                    atuaisAdapter.notifyItemChanged(i);
                                    posicaoContemplado = i;
                                }
                            }
                            //Como existe um novo desafio ativo, primeiro verificar se existe um anterior, e ligar a posição dos 2 para que o proximo a aparecer seja esse ativo
                            if (posicaoContemplado > 0) {
                                //Existe um desafio atual posicionado antes deste recentemente ativo
                                if (anteriorIdAtivo != null) {
                                    //Há um anterior, atualizar o layout da lista para ambas posições ficarem no lugar correto
                                    Collections.sort(atuais, comparator);
                                    atuaisAdapter.notifyItemRangeChanged(0, atuais.size());
                                } else {
                                    //Não há um anterior, mover o que está definido no id
                                    DesafioObj desafioAtivo = atuais.remove(posicaoContemplado);
                                    atuais.add(0, desafioAtivo);

                                    atuaisAdapter.notifyItemMoved(posicaoContemplado, 0);
                                }
                            }
                            //Salvar taxiObj no sharedPreferences caso algo tenha sido alterado
                            taxiObj.salvar(DesafiosActivity.this);
                        });
                    }
                }

                if (exibirMensagemErro) {
                    // Falls back to a generic message when the service gave none.
                    ModalBottomSheet.show(DesafiosActivity.this, getString(R.string.aviso), Util.ehVazio(msgErro) ? getString(R.string.erroinesperado) : msgErro);
                }
            }
        });

        //Participar de uma competição
        ParticiparDesafioObj desafio = new ParticiparDesafioObj();
        desafio.setId(idDesafio);

        participarService.enviar(desafio);
    }
}
