/*
 * Keeps the driver's configuration as a SharedObj, loaded through carregar and stored through
 * salvar, which this class overrides so that one static listener is notified after each save.
 * Values are written through one setter per field, and the rest of the app reads only some of them
 * back, because many fields have a setter but no getter here. getMaiorDesconto is the only method
 * that derives a value, picking the largest entry of lista_desconto. Several getter and setter
 * names differ from the fields they touch, so check which field each accessor uses before renaming
 * anything.
 */
package br.com.pelrenia.taxi.drivermachine.obj.shared;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.servico.core.ICallback;

/**
 * The driver's configuration as last fetched by ConfiguracaoTaxistaUtil.
 */
public class ConfiguracaoTaxistaSetupObj extends SharedObj {

    /**
     * Kept as text and never parsed here; getUltima_atualizacao returns the same string.
     */
    private String ultima_atualizacao;
    /**
     * Fields with no getter below, such as this one, tempo_espera and tempo_inatividade, are only
     * written in this class and never read by it.
     */
    private boolean atualizarMsgsInstantaneas;
    /**
     * Primitive ints default to 0 until set, and no unit is recorded for them here.
     */
    private int tempo_espera;
    private int tempo_inatividade;
    private boolean permite_cadastro_pelo_app;
    private boolean permite_alterar_cadastro_pelo_app;
    private boolean taxista_envia_mensagem_geral;
    /**
     * Read back through getExibir_programadas, which uses a get prefix even though the field is
     * boolean.
     */
    private boolean exibir_programadas;
    private String tipoBandeira;
    private boolean exibir_mapa;
    private boolean exibe_taxistas_online;
    private boolean aceitaEticket;
    private boolean confirma_mudanca_status_taxi;
    private String siglaPais;
    private String siglaMoeda;
    private String tipo_pagamento;
    private String nomeCidadeBandeira;
    private String nomeBandeira;
    private String urlSobre;
    private boolean verificarRoot;
    private boolean habilitaMacaneta;
    /**
     * Null until setListaDesconto is called; getMaiorDesconto and getLista_desconto both read this
     * same array.
     */
    private Integer[] lista_desconto;
    private boolean permite_alterar_filtros;
    private boolean permite_escolher_desconto_maximo;
    private boolean exibe_botao_panico;
    private String mascaraPlaca;
    private String[] areas_bloqueio;
    private boolean gravarLogErroApp;
    /**
     * Boxed, so it stays null until a value is set; this class has no getter for it.
     */
    private Double saldo_minimo_corrida_presencial;
    private boolean faz_somente_entregas;
    private boolean termos_uso_habilitado;
    private boolean aceite_pendente;
    private boolean exigir_buscar_wifi_gps;
    private boolean usarReskinEstatisticasExtrato;
    private boolean exibir_tela_dinamica_area;
    private boolean usarBotaoAceiteArrastavelReskin;
    private boolean usarRedesignBotaoStatus;
    private boolean exibirEnderecosAposAceite;
    private boolean usarDesconectarTaxistasAutomaticamente;
    /**
     * 0 until set; read back through getQuantidadeAceitesDesconectarAutomaticamente.
     */
    private int quantidadeAceitesDesconectarAutomaticamente;
    private boolean usarWebsocket;
    private boolean usarWebsocketStatus;
    /**
     * getWebsocketServerUrl returns it as given, with no format check.
     */
    private String websocketServerUrl;
    private boolean exigirDadosMacaneta;
    private boolean exibirMensagemPosicaoParado;
    private boolean exibirBotaoViaturasPaAreas;
    private String geocodeApiUrl;
    /**
     * chaveGoogleApi and geocodeApiKey are plain Strings set from outside and never read back by
     * this class.
     */
    private String chaveGoogleApi;
    private String autocompleteApiUrl;
    private String geocodeApiKey;
    private boolean usarGeocodeNativoGps;
    private int autocompleteDelay;
    private boolean exigirEnderecoPassageiroMacaneta;
    private boolean exibirPacoteSomNewPresence;
    /**
     * Boxed, so null means no value was set; callers of getTempoPollingPendencias must check for
     * null before using it as an int.
     */
    private Integer tempoPollingPendencias;
    private boolean enviarLogsCorrida;
    private boolean exibirValoresCondutor;
    private boolean possuiCadastroCompleto;
    private boolean exibirDelecaoConta;
    private boolean exibirDesafios;
    /**
     * Stored and returned unchanged; this class computes no hash itself.
     */
    private String hashMensagens;

    /**
     * Passes this class to SharedObj's generic carregar, so the result comes back typed as
     * ConfiguracaoTaxistaSetupObj.
     */
    public static ConfiguracaoTaxistaSetupObj carregar(Context ctx) {
        return carregar(ctx, ConfiguracaoTaxistaSetupObj.class);
    }

    public String getUltima_atualizacao() {
        return ultima_atualizacao;
    }

    public void setUltima_atualizacao(String ultima_atualizacao) {
        this.ultima_atualizacao = ultima_atualizacao;
    }

    public void setAtualizarMsgsInstantaneas(boolean atualizarMsgsInstantaneas) {
        this.atualizarMsgsInstantaneas = atualizarMsgsInstantaneas;
    }

    public void setTempo_espera(int tempo_espera) {
        this.tempo_espera = tempo_espera;
    }

    public void setTempo_inatividade(int tempo_inatividade) {
        this.tempo_inatividade = tempo_inatividade;
    }

    public void setPermite_cadastro_pelo_app(boolean permite_cadastro_pelo_app) {
        this.permite_cadastro_pelo_app = permite_cadastro_pelo_app;
    }

    public void setPermite_alterar_cadastro_pelo_app(boolean permite_alterar_cadastro_pelo_app) {
        this.permite_alterar_cadastro_pelo_app = permite_alterar_cadastro_pelo_app;
    }

    public void setTaxista_envia_mensagem_geral(boolean taxista_envia_mensagem_geral) {
        this.taxista_envia_mensagem_geral = taxista_envia_mensagem_geral;
    }

    public void setExibir_programadas(boolean exibir_programadas) {
        this.exibir_programadas = exibir_programadas;
    }

    public void setTipoBandeira(String tipoBandeira) {
        this.tipoBandeira = tipoBandeira;
    }

    public void setExibir_mapa(boolean exibir_mapa) {
        this.exibir_mapa = exibir_mapa;
    }

    public void setExibe_taxistas_online(boolean exibe_taxistas_online) {
        this.exibe_taxistas_online = exibe_taxistas_online;
    }

    public void setAceitaEticket(boolean aceitaEticket) {
        this.aceitaEticket = aceitaEticket;
    }

    public boolean isConfirma_mudanca_status_taxi() {
        return confirma_mudanca_status_taxi;
    }

    public void setConfirma_mudanca_status_taxi(boolean confirma_mudanca_status_taxi) {
        this.confirma_mudanca_status_taxi = confirma_mudanca_status_taxi;
    }

    public void setSiglaPais(String siglaPais) {
        this.siglaPais = siglaPais;
    }

    public void setSiglaMoeda(String siglaMoeda) {
        this.siglaMoeda = siglaMoeda;
    }

    public void setTipo_pagamento(String tipo_pagamento) {
        this.tipo_pagamento = tipo_pagamento;
    }

    public void setNomeCidadeBandeira(String nomeCidadeBandeira) {
        this.nomeCidadeBandeira = nomeCidadeBandeira;
    }

    public void setNomeBandeira(String nomeBandeira) {
        this.nomeBandeira = nomeBandeira;
    }

    public void setUrlSobre(String urlSobre) {
        this.urlSobre = urlSobre;
    }

    public void setVerificarRoot(boolean verificarRoot) {
        this.verificarRoot = verificarRoot;
    }

    public void setHabilitaMacaneta(boolean habilitaMacaneta) {
        this.habilitaMacaneta = habilitaMacaneta;
    }

    /**
     * Stores into lista_desconto; its getter is getLista_desconto, so search for both names when
     * changing this field.
     */
    public void setListaDesconto(Integer[] lista_desconto) {
        this.lista_desconto = lista_desconto;
    }

    public void setPermite_alterar_filtros(boolean permite_alterar_filtros) {
        this.permite_alterar_filtros = permite_alterar_filtros;
    }

    public void setPermite_escolher_desconto_maximo(boolean permite_escolher_desconto_maximo) {
        this.permite_escolher_desconto_maximo = permite_escolher_desconto_maximo;
    }

    public void setExibe_botao_panico(boolean exibe_botao_panico) {
        this.exibe_botao_panico = exibe_botao_panico;
    }

    public void setMascaraPlaca(String mascaraPlaca) {
        this.mascaraPlaca = mascaraPlaca;
    }

    public void setAreas_bloqueio(String[] areas_bloqueio) {
        this.areas_bloqueio = areas_bloqueio;
    }

    public void setGravarLogErroApp(boolean gravarLogErroApp) {
        this.gravarLogErroApp = gravarLogErroApp;
    }

    public void setSaldo_minimo_corrida_presencial(Double saldo_minimo_corrida_presencial) {
        this.saldo_minimo_corrida_presencial = saldo_minimo_corrida_presencial;
    }

    public void setFaz_somente_entregas(boolean faz_somente_entregas) {
        this.faz_somente_entregas = faz_somente_entregas;
    }

    public void setTermos_uso_habilitado(boolean termos_uso_habilitado) {
        this.termos_uso_habilitado = termos_uso_habilitado;
    }

    public void setAceite_pendente(boolean aceite_pendente) {
        this.aceite_pendente = aceite_pendente;
    }

    public void setExigir_buscar_wifi_gps(boolean exigir_buscar_wifi_gps) {
        this.exigir_buscar_wifi_gps = exigir_buscar_wifi_gps;
    }

    public void setUsarReskinEstatisticasExtrato(boolean usarReskinEstatisticasExtrato) {
        this.usarReskinEstatisticasExtrato = usarReskinEstatisticasExtrato;
    }

    public void setExibir_tela_dinamica_area(boolean exibir_tela_dinamica_area) {
        this.exibir_tela_dinamica_area = exibir_tela_dinamica_area;
    }

    public void setUsarBotaoAceiteArrastavelReskin(boolean usarBotaoAceiteArrastavelReskin) {
        this.usarBotaoAceiteArrastavelReskin = usarBotaoAceiteArrastavelReskin;
    }

    public void setUsarRedesignBotaoStatus(boolean usarRedesignBotaoStatus) {
        this.usarRedesignBotaoStatus = usarRedesignBotaoStatus;
    }

    public void setExibirEnderecosAposAceite(boolean exibirEnderecosAposAceite) {
        this.exibirEnderecosAposAceite = exibirEnderecosAposAceite;
    }

    /**
     * Writes usarDesconectarTaxistasAutomaticamente, which
     * isUsarDesconectarTaxistasAutomaticamente reads back.
     */
    public void setDesconectarTaxistasAutomaticamente(boolean usarDesconectarTaxistasAutomaticamente) {
        this.usarDesconectarTaxistasAutomaticamente = usarDesconectarTaxistasAutomaticamente;
    }

    public void setQuantidadeAceitesDesconectarAutomaticamente(int quantidadeAceitesDesconectarAutomaticamente) {
        this.quantidadeAceitesDesconectarAutomaticamente = quantidadeAceitesDesconectarAutomaticamente;
    }

    public void setUsarWebsocket(boolean usarWebsocket) {
        this.usarWebsocket = usarWebsocket;
    }

    public void setUsarWebsocketStatus(boolean usarWebsocketStatus) {
        this.usarWebsocketStatus = usarWebsocketStatus;
    }

    public void setWebsocketServerUrl(String websocketServerUrl) {
        this.websocketServerUrl = websocketServerUrl;
    }

    public void setExigirDadosMacaneta(boolean exigirDadosMacaneta) {
        this.exigirDadosMacaneta = exigirDadosMacaneta;
    }

    public void setExibirMensagemPosicaoParado(boolean exibirMensagemPosicaoParado) {
        this.exibirMensagemPosicaoParado = exibirMensagemPosicaoParado;
    }

    public void setExibirBotaoViaturasPaAreas(boolean exibirBotaoViaturasPaAreas) {
        this.exibirBotaoViaturasPaAreas = exibirBotaoViaturasPaAreas;
    }

    public void setGeocodeApiUrl(String geocodeApiUrl) {
        this.geocodeApiUrl = geocodeApiUrl;
    }

    public void setChaveGoogleApi(String chaveGoogleApi) {
        this.chaveGoogleApi = chaveGoogleApi;
    }

    public void setAutocompleteApiUrl(String autocompleteApiUrl) {
        this.autocompleteApiUrl = autocompleteApiUrl;
    }

    public void setGeocodeApiKey(String geocodeApiKey) {
        this.geocodeApiKey = geocodeApiKey;
    }

    /**
     * Writes usarGeocodeNativoGps, whose name differs from this setter's; there is no getter for
     * it.
     */
    public void setUsarGeocodeNativoEnderecoMacaneta(boolean usarGeocodeNativoGps) {
        this.usarGeocodeNativoGps = usarGeocodeNativoGps;
    }

    public void setAutocompleteDelay(int autocompleteDelay) {
        this.autocompleteDelay = autocompleteDelay;
    }

    public void setExigirEnderecoPassageiroMacaneta(boolean exigirEnderecoPassageiroMacaneta) {
        this.exigirEnderecoPassageiroMacaneta = exigirEnderecoPassageiroMacaneta;
    }

    public void setExibirPacoteSomNewPresence(boolean exibirPacoteSomNewPresence) {
        this.exibirPacoteSomNewPresence = exibirPacoteSomNewPresence;
    }

    public void setTempoPollingPendencias(Integer tempoPollingPendencias) {
        this.tempoPollingPendencias = tempoPollingPendencias;
    }

    public void setEnviarLogsCorrida(boolean enviarLogsCorrida) {
        this.enviarLogsCorrida = enviarLogsCorrida;
    }

    public void setExibirValoresCondutor(boolean exibirValoresCondutor) {
        this.exibirValoresCondutor = exibirValoresCondutor;
    }

    public void setPossuiCadastroCompleto(boolean possuiCadastroCompleto) {
        this.possuiCadastroCompleto = possuiCadastroCompleto;
    }

    public void setExibirDelecaoConta(boolean exibirDelecaoConta) {
        this.exibirDelecaoConta = exibirDelecaoConta;
    }

    public void setExibirDesafios(boolean exibirDesafios) {
        this.exibirDesafios = exibirDesafios;
    }

    public void setHashMensagens(String hashMensagens) {
        this.hashMensagens = hashMensagens;
    }

    /**
     * Returns usarWebsocket as last set through setUsarWebsocket.
     */
    public boolean isUsarWebsocket(Context ctx) {
        return usarWebsocket;
    }

    public String getWebsocketServerUrl() {
        return websocketServerUrl;
    }

    public boolean isExibirPacoteSomNewPresence() {
        return exibirPacoteSomNewPresence;
    }

    public String getHashMensagens() {
        return hashMensagens;
    }

    public boolean isGravarLogErroApp() {
        return gravarLogErroApp;
    }

    public boolean isUsarDesconectarTaxistasAutomaticamente() {
        return usarDesconectarTaxistasAutomaticamente;
    }

    public int getQuantidadeAceitesDesconectarAutomaticamente() {
        return quantidadeAceitesDesconectarAutomaticamente;
    }

    /**
     * Static, so one listener serves every instance across the process; it stays registered until
     * clearListener or another setListener call.
     */
    private static ICallback listener;

    /**
     * The listener is told, with the saved configuration, each time it is saved.
     */
    public static void setListener(ICallback novoListener) {
        // Replaces any earlier listener, since only one is kept for all instances.
        listener = novoListener;
    }

    public static void clearListener() {
        // Clearing drops the static reference, so whatever the callback holds is no longer kept
        // alive by this class.
        listener = null;
    }

    @Override
    public void salvar(Context ctx) {
        // The superclass save runs first, so the listener is told only after that save has
        // returned; if it throws, the listener is never called.
        super.salvar(ctx);
        // With no listener registered, the save still happens and simply notifies no one.
        if (listener != null) {
            // Passes null as the first argument and this instance as the second, so the listener
            // sees the exact object that was saved, not a reloaded copy.
            listener.callback(null, this);
        }
    }

    /**
     * The accept card over the list, instead of the details screen, comes with the draggable
     * accept button's reskin.
     */
    public boolean isReskinTelaAceite() {
        // Returns usarBotaoAceiteArrastavelReskin, so both behaviours share one field and cannot
        // be switched separately.
        return usarBotaoAceiteArrastavelReskin;
    }

    public boolean getExibir_programadas() {
        return exibir_programadas;
    }

    /**
     * Seconds between the pending rides' fetches.
     */
    public Integer getTempoPollingPendencias() {
        return tempoPollingPendencias;
    }

    public String getNomeCidadeBandeira() {
        return nomeCidadeBandeira;
    }

    public String getSiglaMoeda() {
        return siglaMoeda;
    }

    public String getTipoBandeira() {
        return tipoBandeira;
    }

    public boolean isFaz_somente_entregas() {
        return faz_somente_entregas;
    }

    public boolean isExibirEnderecosAposAceite() {
        return exibirEnderecosAposAceite;
    }

    /**
     * Returns the stored array itself, so a caller that changes its entries changes this
     * configuration too.
     */
    public Integer[] getLista_desconto() {
        return lista_desconto;
    }

    public boolean isPermite_alterar_filtros() {
        return permite_alterar_filtros;
    }

    /**
     * Whether the driver picks the maximum discount of the rides he takes.
     */
    public boolean isPermiteSelecionarDescontos() {
        // Reads permite_escolher_desconto_maximo; the getter's name differs from the field's.
        return permite_escolher_desconto_maximo;
    }

    /**
     * The largest discount of the list, or null without one.
     */
    public Integer getMaiorDesconto() {
        // Starting at null makes a missing or empty list yield null.
        Integer maior = null;
        if (lista_desconto != null) {
            for (Integer desconto : lista_desconto) {
                // The first entry is taken because maior is still null, and later entries replace
                // it only when strictly larger; for [5, 10, 10, 7] maior goes to 5, then 10, and
                // stays 10, so a tie keeps the earlier value.
                if (maior == null || desconto > maior)
                    maior = desconto;
            }
        }
        return maior;
    }

    public String getNomeBandeira() {
        return nomeBandeira;
    }

    public boolean isExibirValoresCondutor() {
        return exibirValoresCondutor;
    }

    // Used by the sign-up flow

    public boolean isPermite_alterar_cadastro_pelo_app() {
        return permite_alterar_cadastro_pelo_app;
    }

    /**
     * Uses a get prefix on a boolean, unlike most getters here.
     */
    public boolean getTermos_uso_habilitado() {
        return termos_uso_habilitado;
    }

    public boolean isExibirDelecaoConta() {
        return exibirDelecaoConta;
    }

    // Used by the dynamic-areas map

    public boolean isExibir_tela_dinamica_area() {
        return exibir_tela_dinamica_area;
    }

    public boolean isExibirDesafios() {
        return exibirDesafios;
    }

    /**
     * False until setPossuiCadastroCompleto sets it.
     */
    public boolean isPossuiCadastroCompleto() {
        return possuiCadastroCompleto;
    }
}
