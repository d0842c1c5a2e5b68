/*
 * Walks a fixed sample ride through three driver screens held in one layout: the available-rides
 * list, the ride acceptance panel and the in-progress tracking panel. onCreate forces a
 * configuration refresh and, only on success, loads the saved configuration into configObj, builds
 * two sample rides from it and shows the first screen. Later screens are reached only by taps: the
 * pending tab opens the acceptance panel, and the countdown label opens tracking. Every screen
 * reads the shared configObj and corrida fields, so both must be filled before any screen method
 * runs.
 */
package br.com.pelrenia.taxi.drivermachine.screengrab;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.obj.EnderecoRota;
import br.com.pelrenia.taxi.drivermachine.obj.json.CorridasDisponiveisObj;
import br.com.pelrenia.taxi.drivermachine.obj.json.DetalhesCorridaJson;
import br.com.pelrenia.taxi.drivermachine.obj.json.ParadaObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.pelrenia.taxi.drivermachine.servico.core.ICallback;
import br.com.pelrenia.taxi.drivermachine.taxista.adapters.RotaAdapter;
import br.com.pelrenia.taxi.drivermachine.taxista.corridasadapter.CorridasAdapter;
import br.com.pelrenia.taxi.drivermachine.util.ConfiguracaoTaxistaUtil;
import br.com.pelrenia.taxi.drivermachine.util.Util;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Screen steps must run in the order 1, 2, 3: step 2 removes the list panel that step 1 assigned,
 * and step 3 hides the acceptance panel that step 2 assigned.
 */
public class ScreengrabActivity extends FragmentActivity
{
    /**
     * Created in onCreate on the main thread, so posting to it moves the configuration callback's
     * work onto that thread, where views may be touched.
     */
    private Handler handler;
    private RecyclerView rvRota;
    /**
     * corrida is the ride every later screen details; corrida2 only fills the second row of the
     * rides list.
     */
    private CorridasDisponiveisObj.CorridaJson corrida;
    private CorridasDisponiveisObj.CorridaJson corrida2;
    /**
     * Kept as fields because the following step hides or removes these panels.
     */
    private ConstraintLayout clTelaCorridas;
    private ConstraintLayout clTelaAceite;
    /**
     * Null until the configuration refresh succeeds, so no screen method may run before then.
     */
    private ConfiguracaoTaxistaSetupObj configObj;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screengrab);
        this.handler = new Handler();
        ConfiguracaoTaxistaUtil.forceUpdate(this, new ICallback()
        {
            @Override
            public void callback(String erro, Serializable resultado)
            {
                // A null result or false counts as failure. The order inside the post matters:
                // carregarDados reads configObj, and the first screen lists the rides that
                // carregarDados creates.
                if(resultado != null && (Boolean) resultado)
                    handler.post(() ->
                    {
                        configObj = ConfiguracaoTaxistaSetupObj.carregar(ScreengrabActivity.this);
                        carregarDados();
                        carregarEtapa(1);
                    });
                else
                {
                    // Prints the error text, or a fixed message when it is empty, then throws so
                    // the activity does not go on without configuration.
                    System.out.println(Util.ehVazio(erro) ? "Falha ao obter configuração da bandeira" : erro);
                    throw new RuntimeException("Falha ao obter configuração da bandeira");
                }
            }
        });
    }

    /**
     * Builds the two sample rides as inner-class instances of a fresh CorridasDisponiveisObj. In
     * delivery-only mode the first ride's destination is its own pickup address, both rides get a
     * company and the delivery operation type, and only the first gets two stops, return flags and
     * a stop count of 2.
     */
    private void carregarDados()
    {
        this.corrida = new CorridasDisponiveisObj().new CorridaJson();
        this.corrida.setId("1471");
        this.corrida.setEndereco_partida("Rua da Assembléia, 172");
        this.corrida.setEnderecoDesejado(configObj.isFaz_somente_entregas() ? this.corrida.getEndereco_partida() : "Avenida Rio Branco, 174");
        this.corrida.setReferencia_partida("Em frente à loja de roupas");
        this.corrida.setEstimativaKm(0.415);
        this.corrida.setNome_categoria("Comum");

        this.corrida2 = new CorridasDisponiveisObj().new CorridaJson();
        this.corrida2.setId("1472");
        this.corrida2.setEndereco_partida("Rua das Flores");
        this.corrida2.setComplemento_partida("53");
        this.corrida2.setEnderecoDesejado("Rua Santo Antonio, 49");
        this.corrida2.setEstimativaKm(0.85);

        if(configObj.isFaz_somente_entregas())
        {
            CorridasDisponiveisObj.Empresa empresa = new CorridasDisponiveisObj().new Empresa();
            empresa.setNome("Cantinho da Pizza");

            this.corrida.setEmpresa(empresa);
            this.corrida.setRetorno(true);
            this.corrida.setRetornoRota(true);
            this.corrida.setTipo_operacao(DetalhesCorridaJson.TIPO_OPERACAO_ENTREGA);
            // Wrapped in a new ArrayList because Arrays.asList returns a fixed-size list.
            this.corrida.setParadas(new ArrayList<>(Arrays.asList(new ParadaObj("Rua da Carioca, 350"), new ParadaObj("Rua Sete de Setembro, 400"))));
            // Kept equal to the size of the stop list set just above.
            this.corrida.setQtdParadasRota(2);

            CorridasDisponiveisObj.Empresa empresa2 = new CorridasDisponiveisObj().new Empresa();
            empresa2.setNome("Cantinho da Pizza");

            this.corrida2.setEmpresa(empresa2);
            this.corrida2.setTipo_operacao(DetalhesCorridaJson.TIPO_OPERACAO_ENTREGA);
        }
    }

    /**
     * Dispatches a step number to its screen; any value other than 1, 2 or 3 does nothing.
     */
    private void carregarEtapa(int etapa)
    {
        if (etapa == 1)
            exibirCorridaDisponivel();
        else if (etapa == 2)
            exibirTelaAceite();
        else if (etapa == 3)
            exibirTelaAcompanhamento();
    }

    /**
     * Fills the rides list panel in its connected state, lists both sample rides and wires the
     * pending tab to step 2.
     */
    private void exibirCorridaDisponivel()
    {
        clTelaCorridas = findViewById(R.id.clTelaCorridas);
        TextView txtConectado = clTelaCorridas.findViewById(R.id.txtConectado);
        txtConectado.setVisibility(View.VISIBLE);
        clTelaCorridas.findViewById(R.id.txtDesconectado).setVisibility(View.INVISIBLE);

        txtConectado.setText(Util.isTaxiExecutivo(ScreengrabActivity.this) ? R.string.mensagem_conectado : R.string.livre);

        clTelaCorridas.findViewById(R.id.imgBarraPuxavel).setVisibility(View.VISIBLE);
        clTelaCorridas.findViewById(R.id.viewAreaClicavel).setVisibility(View.VISIBLE);

        // Starts the bottom sheet collapsed so the list panel opens in its resting state.
        BottomSheetBehavior.from(clTelaCorridas.findViewById(R.id.bottomSheet)).setState(BottomSheetBehavior.STATE_COLLAPSED);

        clTelaCorridas.findViewById(R.id.btnDesconectar).setVisibility(View.VISIBLE);
        clTelaCorridas.findViewById(R.id.btnComecar).setVisibility(View.GONE);

        TextView txtTabDisponiveis = clTelaCorridas.findViewById(R.id.txtTabDisponiveis);
        // The count is fixed at 2 to match the two rides passed to the adapter below; change both
        // together.
        txtTabDisponiveis.setText(getResources().getString(R.string.abvdisponiveis) + " (2)");
        txtTabDisponiveis.setBackgroundResource(R.color.solid_white);

        TextView txtTabPendentes = clTelaCorridas.findViewById(R.id.txtTabPendentes);

        ListView listaCorridas = clTelaCorridas.findViewById(R.id.listaCorridas);
        CorridasAdapter adapter = CorridasAdapter.createAdapter(ScreengrabActivity.this,  new CorridasDisponiveisObj.CorridaJson[] {corrida, corrida2});

        listaCorridas.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listaCorridas.setVisibility(View.VISIBLE);

        // In the shown code this tap is the only call that reaches step 2.
        txtTabPendentes.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                carregarEtapa(2);
            }
        });

        // Looked up from the whole activity rather than inside clTelaCorridas.
        AppCompatImageView imgListaCorridas = findViewById(R.id.imgListaCorridas);
        TextView txtListaCorridas = findViewById(R.id.txtListaCorridas);

        txtListaCorridas.setText(this.configObj.isFaz_somente_entregas() ? R.string.entregas : R.string.corridas);

        int icone = Util.getIconeOperacao(this);

        // Highlights the rides menu entry with the icon for the current operation.
        marcarBtnSelecionado(icone, imgListaCorridas, txtListaCorridas);
    }

    /**
     * Shows the acceptance panel for corrida and removes the list panel from its parent, so it
     * needs clTelaCorridas from step 1 still attached; a second call would find no parent. It ends
     * by building the route list after rvRota has been looked up.
     */
    private void exibirTelaAceite()
    {
        clTelaAceite = findViewById(R.id.clTelaAceite);
        clTelaAceite.setVisibility(View.VISIBLE);
        clTelaAceite.findViewById(R.id.layAceitarCorrida).setVisibility(View.VISIBLE);
        ((ViewManager) clTelaCorridas.getParent()).removeView(clTelaCorridas);

        clTelaAceite.findViewById(R.id.laySolicitacaoViaApp).setVisibility(View.GONE);

        TextView txtPrevisaoDistancia = clTelaAceite.findViewById(R.id.txtPrevisaoDistancia);

        txtPrevisaoDistancia.setVisibility(View.VISIBLE);

        // Fixed distance: "%.0f" prints no decimals, so 415 becomes "415 m".
        String distanciaFormatada = String.format("%.0f m", 415D);
        txtPrevisaoDistancia.setText(distanciaFormatada);

        TextView txtCountdown = clTelaAceite.findViewById(R.id.txtCountdown);
        txtCountdown.setVisibility(View.VISIBLE);
        // The countdown is static text; tapping it advances to step 3.
        txtCountdown.setText("(15)");
        txtCountdown.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                carregarEtapa(3);
            }
        });

        clTelaAceite.findViewById(R.id.txtBandeira).setVisibility(View.GONE);
        clTelaAceite.findViewById(R.id.imgNavbar).setVisibility(View.VISIBLE);

        TextView txtHeader = clTelaAceite.findViewById(R.id.txtHeader);
        txtHeader.setVisibility(View.VISIBLE);
        txtHeader.setText(configObj.getNomeBandeira());

        TextView txtTipoOperacao = clTelaAceite.findViewById(R.id.txtTipoOperacao);

        // The operation label follows Util.isEntrega rather than configObj: delivery shows the
        // operation type and hides the new-request label, and any other case does the reverse.
        if(Util.isEntrega(ScreengrabActivity.this))
        {
            txtTipoOperacao.setVisibility(View.VISIBLE);
            txtTipoOperacao.setText(R.string.entrega);
            clTelaAceite.findViewById(R.id.txtNovaSolicitacao).setVisibility(View.GONE);
        }
        else
        {
            txtTipoOperacao.setVisibility(View.GONE);
            clTelaAceite.findViewById(R.id.txtNovaSolicitacao).setVisibility(View.VISIBLE);

        }

        TextView txtOs = clTelaAceite.findViewById(R.id.os);
        txtOs.setVisibility(View.VISIBLE);
        txtOs.setText(corrida.getId());

        // The note, rating, payment, category, average score and price-per-km sections stay hidden
        // on this screen.
        clTelaAceite.findViewById(R.id.observacao_top).setVisibility(View.GONE);
        clTelaAceite.findViewById(R.id.layObservacao).setVisibility(View.GONE);
        clTelaAceite.findViewById(R.id.layNota).setVisibility(View.GONE);
        clTelaAceite.findViewById(R.id.layPagamento).setVisibility(View.GONE);
        clTelaAceite.findViewById(R.id.layCategoria).setVisibility(View.GONE);
        clTelaAceite.findViewById(R.id.layAvaliacaoMedia).setVisibility(View.GONE);
        clTelaAceite.findViewById(R.id.layValorKm).setVisibility(View.GONE);

        // Must be assigned before carregarRota, which reads this field.
        rvRota = clTelaAceite.findViewById(R.id.rvRota);

        carregarRota();
    }

    /**
     * Builds the route rows in the order pickup, stops, destination and binds them to rvRota
     * through RotaAdapter; the list is hidden when no row results.
     */
    private void carregarRota()
    {
        this.rvRota.setVisibility(View.VISIBLE);

        ArrayList<ParadaObj> paradas = this.corrida.getParadas();

        ArrayList<EnderecoRota> enderecos = new ArrayList<>();

        // This local copy, reloaded from storage, shadows the field of the same name for the rest
        // of the method.
        ConfiguracaoTaxistaSetupObj configObj = ConfiguracaoTaxistaSetupObj.carregar(this);

        if(!Util.ehVazio(this.corrida.getEndereco_partida()))
        {
            EnderecoRota enderecoPartida = new EnderecoRota();
            String endereco = this.corrida.getEndereco_partida();

            // Each piece is appended only when non-empty, and its separator is skipped when
            // nothing precedes it; e.g. address "A", district "B" and city "C" give "A - B, C".
            if(!Util.ehVazio(this.corrida.getBairro_partida()))
                endereco += (Util.ehVazio(endereco) ? "" : " - ") + this.corrida.getBairro_partida();

            // The city is added only when it differs, ignoring case, from the configured city, so
            // a pickup in that city shows just "A - B".
            if(!Util.ehVazio(this.corrida.getNome_cidade_partida()) && !this.corrida.getNome_cidade_partida().equalsIgnoreCase(configObj.getNomeCidadeBandeira()))
                endereco += (Util.ehVazio(endereco) ? "" : ", ") + this.corrida.getNome_cidade_partida();

            enderecoPartida.setEndereco(endereco);
            enderecoPartida.setTipo(EnderecoRota.ENDERECO_PARTIDA);

            enderecos.add(enderecoPartida);
        }

        // Stops keep their list order, and a stop's city is never added.
        if(paradas != null && !paradas.isEmpty())
        {
            for(ParadaObj parada : paradas)
            {
                EnderecoRota enderecoParada = new EnderecoRota();
                String endereco = parada.getEndereco_parada();

                if(!Util.ehVazio(parada.getBairro_parada()))
                    endereco += (Util.ehVazio(endereco) ? "" : " - ") + parada.getBairro_parada();

                enderecoParada.setEndereco(endereco);
                enderecoParada.setTipo(EnderecoRota.ENDERECO_PARADA);

                enderecos.add(enderecoParada);
            }
        }
        else
        {
            // With no stop list but a positive stop count, one blank stop row stands in for all of
            // them.
            if(this.corrida.getQtd_paradas_rota() > 0)
            {
                EnderecoRota enderecoRota = new EnderecoRota();
                enderecoRota.setEndereco("");
                enderecoRota.setTipo(EnderecoRota.ENDERECO_PARADA);
                enderecos.add(enderecoRota);
            }

        }

        // The destination gets its district only, never a city.
        if(!Util.ehVazio(this.corrida.getEndereco_desejado()))
        {
            EnderecoRota enderecoDestino = new EnderecoRota();
            String endereco = this.corrida.getEndereco_desejado();

            if(!Util.ehVazio(this.corrida.getBairro_desejado()))
                endereco += (Util.ehVazio(endereco) ? "" : " - ") + this.corrida.getBairro_desejado();

            enderecoDestino.setEndereco(endereco);
            enderecoDestino.setTipo(EnderecoRota.ENDERECO_DESTINO);

            enderecos.add(enderecoDestino);
        }

        RotaAdapter adapter = null;

        if(enderecos.size() > 0)
        {
            // The fourth argument passes the stop count; the seventh always passes the km
            // estimate, while the eighth repeats it only for passenger operations and is 0
            // otherwise.
            adapter = new RotaAdapter(this, R.layout.list_rota_row, true, this.corrida.getQtd_paradas_rota(), enderecos,
                                             this.corrida.getNomeEmpresa(),  this.corrida.getEstimativa_km(),
                                             DetalhesCorridaJson.TIPO_OPERACAO_PASSAGEIRO.equals(this.corrida.getTipo_operacao()) ? this.corrida.getEstimativa_km() : 0D,
                                             this.corrida.getTipo_operacao(), this.corrida.isRetorno_rota());

            // A RecyclerView shows no rows without a layout manager, so it is set before the
            // adapter.
            this.rvRota.setLayoutManager(new LinearLayoutManager(this));

            this.rvRota.setAdapter(adapter);
        }
        else
            this.rvRota.setVisibility(View.GONE);
    }

    /**
     * Hides the acceptance panel and fills the tracking panel with corrida's data and fixed
     * values; delivery-only mode switches the header, hides the passenger block and shows the
     * company name, count and return label. It relies on step 2 having assigned clTelaAceite.
     */
    private void exibirTelaAcompanhamento()
    {
        clTelaAceite.setVisibility(View.GONE);

        ConstraintLayout layAcompanhamento = findViewById(R.id.clTelaAcompanhamento);
        layAcompanhamento.setVisibility(View.VISIBLE);

        layAcompanhamento.findViewById(R.id.fragmentCorridaSeguinte).setVisibility(View.GONE);

        layAcompanhamento.findViewById(R.id.btnBackHeader).setVisibility(View.GONE);
        layAcompanhamento.findViewById(R.id.btnOpcoes).setVisibility(View.VISIBLE);

        // In delivery mode corrida's company is non-null because carregarDados set it in that same
        // mode; otherwise the header names a fixed passenger.
        String textoHeader = this.configObj.isFaz_somente_entregas() ? getString(R.string.colete_em, this.corrida.getEmpresa().getNome()) : getString(R.string.va_ate, "José");
        ((TextView)layAcompanhamento.findViewById(R.id.txtHeader)).setText(textoHeader);

        layAcompanhamento.findViewById(R.id.layTaximetro).setVisibility(View.GONE);

        TextView txtPrevisaoDistancia = layAcompanhamento.findViewById(R.id.txtPrevisaoDistancia);
        txtPrevisaoDistancia.setVisibility(View.VISIBLE);

        // Fixed text: the format yields "50m (1 min)".
        String distanciaFormatada = String.format("%sm (%s min)", "50", "1");
        txtPrevisaoDistancia.setText(distanciaFormatada);

        TextView txtEndereco = layAcompanhamento.findViewById(R.id.txtEndereco);
        txtEndereco.setVisibility(View.VISIBLE);
        txtEndereco.setText(this.corrida.getEndereco_partida());

        layAcompanhamento.findViewById(R.id.clMapaRota).setVisibility(View.VISIBLE);

        TextView txtRefPartida = layAcompanhamento.findViewById(R.id.txtRefPartida);
        txtRefPartida.setVisibility(View.VISIBLE);
        txtRefPartida.setText(this.corrida.getReferencia_partida());

        TextView txtParadasRetorno = layAcompanhamento.findViewById(R.id.txtParadasRetorno);
        // The stops-and-return line is hidden when its formatted text is empty.
        txtParadasRetorno.setVisibility(Util.ehVazio(getParadasRetorno()) ? View.GONE : View.VISIBLE);

        txtParadasRetorno.setText(getParadasRetorno());

        TextView txtNumPedido = layAcompanhamento.findViewById(R.id.txtNumPedido);
        txtNumPedido.setVisibility(View.GONE);

        // The full-route link is shown only when the configuration allows addresses after
        // acceptance.
        layAcompanhamento.findViewById(R.id.clVerRotaCompleta).setVisibility(this.configObj.isExibirEnderecosAposAceite() ? View.VISIBLE : View.GONE);

        layAcompanhamento.findViewById(R.id.layPassageiroCliente).setVisibility(!this.configObj.isFaz_somente_entregas() ? View.VISIBLE : View.GONE);

        ((TextView) layAcompanhamento.findViewById(R.id.txtNomePassageiroCLiente)).setText("José");

        layAcompanhamento.findViewById(R.id.btnLigarPassageiroCliente).setVisibility(View.VISIBLE);
        layAcompanhamento.findViewById(R.id.btnMensagemPassageiroCliente).setVisibility(View.VISIBLE);

        TextView txtQtdCorridasPassageiroCliente = layAcompanhamento.findViewById(R.id.txtQtdCorridasPassageiroCliente);
        txtQtdCorridasPassageiroCliente.setVisibility(View.VISIBLE);
        // The passenger count here and the company count below use the same fixed value, 15.
        txtQtdCorridasPassageiroCliente.setText(Util.getDynamicString(this, R.string.corridas_finalizadas, 15));

        // Dados da empresa só aparecem em entregas com empresa definida
        layAcompanhamento.findViewById(R.id.layEmpresa).setVisibility(this.configObj.isFaz_somente_entregas() && !Util.ehVazio(this.corrida.getEmpresa()) ? View.VISIBLE : View.GONE);

        TextView txtNomeEmpresa = layAcompanhamento.findViewById(R.id.txtNomeEmpresa);

        // getEmpresa() is dereferenced only in delivery mode, where carregarDados set a company.
        if(this.configObj.isFaz_somente_entregas())
        {
            txtNomeEmpresa.setVisibility(View.VISIBLE);
            txtNomeEmpresa.setText(this.corrida.getEmpresa().getNome());
        }
        else
            txtNomeEmpresa.setVisibility(View.GONE);

        TextView txtQtdEmpresa = layAcompanhamento.findViewById(R.id.txtQtdEmpresa);
        txtQtdEmpresa.setVisibility(this.configObj.isFaz_somente_entregas() ? View.VISIBLE : View.GONE);
        txtQtdEmpresa.setText(Util.getDynamicString(this, R.string.corridas_finalizadas, 15));

        layAcompanhamento.findViewById(R.id.btnLigarEmpresa).setVisibility(View.VISIBLE);
        layAcompanhamento.findViewById(R.id.btnMensagemEmpresa).setVisibility(View.VISIBLE);

        // The additional-info header is shown while its content starts collapsed.
        layAcompanhamento.findViewById(R.id.clHeaderInformacoesAdicionais).setVisibility(View.VISIBLE);
        layAcompanhamento.findViewById(R.id.clContentInformacoesAdicionais).setVisibility(View.GONE);

        TextView txtNumOS = layAcompanhamento.findViewById(R.id.txtNumOS);
        txtNumOS.setVisibility(View.VISIBLE);
        txtNumOS.setText(getString(R.string.os, this.corrida.getId()));

        // The origin, handle, flag name, payment, discount and dynamic fare lines stay hidden.
        TextView txtEnderecoOrigem = layAcompanhamento.findViewById(R.id.txtEnderecoOrigem);
        txtEnderecoOrigem.setVisibility(View.GONE);

        TextView txtMacaneta = layAcompanhamento.findViewById(R.id.txtMacaneta);
        txtMacaneta.setVisibility(View.GONE);

        TextView txtNomeBandeiraCorrida = layAcompanhamento.findViewById(R.id.txtNomeBandeiraCorrida);
        txtNomeBandeiraCorrida.setVisibility(View.GONE);

        TextView txtDataHoraSolicitacao = layAcompanhamento.findViewById(R.id.txtDataHoraSolicitacao);
        txtDataHoraSolicitacao.setVisibility(View.VISIBLE);
        txtDataHoraSolicitacao.setText(Util.getDynamicString(this, R.string.dataSolicitacao, "10:00hs"));

        TextView txtRetorno = layAcompanhamento.findViewById(R.id.txtRetorno);
        txtRetorno.setVisibility(this.configObj.isFaz_somente_entregas() ? View.VISIBLE : View.GONE);

        TextView txtDistanciaPercurso = layAcompanhamento.findViewById(R.id.txtDistanciaPercurso);
        txtDistanciaPercurso.setVisibility(View.VISIBLE);
        // The distance comes from corrida's km estimate, formatted by Util.formatarDistanciaKm.
        txtDistanciaPercurso.setText(getString(R.string.distancia_percurso, Util.formatarDistanciaKm(this.corrida.getEstimativa_km())));

        TextView txtCategoria = layAcompanhamento.findViewById(R.id.txtCategoria);
        txtCategoria.setVisibility(View.VISIBLE);
        txtCategoria.setText(getString(R.string.categoria, this.corrida.getNome_categoria()));

        TextView txtPagamento = layAcompanhamento.findViewById(R.id.txtPagamento);
        txtPagamento.setVisibility(View.GONE);

        TextView txtInformacoesViagemDesconto = layAcompanhamento.findViewById(R.id.txtInformacoesViagemDesconto);
        txtInformacoesViagemDesconto.setVisibility(View.GONE);

        TextView txtTarifaDinamica = layAcompanhamento.findViewById(R.id.txtTarifaDinamica);
        txtTarifaDinamica.setVisibility(View.GONE);

        TextView txtTotalValor = layAcompanhamento.findViewById(R.id.txtTotalValor);
        txtTotalValor.setVisibility(View.VISIBLE);
        // The total shows the to-be-defined string instead of an amount.
        txtTotalValor.setText(getString(R.string.a_definir));

        layAcompanhamento.findViewById(R.id.layInformacoesAdicionais).setVisibility(View.GONE);

        layAcompanhamento.findViewById(R.id.clNota).setVisibility(View.GONE);

        TextView txtRegistro = layAcompanhamento.findViewById(R.id.txtRegistro);
        txtRegistro.setVisibility(View.VISIBLE);
        // The action text is the arrived-at-location string, and no click handler is set here, so
        // the walk-through ends on this screen.
        txtRegistro.setText(R.string.chegouAoLocal);
    }

    /**
     * Counts corrida's stops, 0 when the list is null or empty, and passes that count with the
     * return flag to Util.formatarParadasRetorno; in delivery mode the sample gives 2 stops with
     * return set.
     */
    private String getParadasRetorno()
    {
        return Util.formatarParadasRetorno(this, !Util.ehVazio(corrida.getParadas()) ? corrida.getParadas().size() : 0, corrida.isRetorno());
    }

    /**
     * Marks a menu entry as selected: the icon resource becomes the image's background, tinted
     * primary5, and the label text takes the same color.
     */
    protected void marcarBtnSelecionado(int iconResourceId, AppCompatImageView imgIcon, TextView txtName)
    {
        imgIcon.setBackground(ContextCompat.getDrawable(this, iconResourceId));
        imgIcon.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.primary5));
        txtName.setTextColor(ContextCompat.getColor(this, R.color.primary5));
    }
}
