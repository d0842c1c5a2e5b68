/*
 * Keeps the driver's server-side settings current in the locally saved
 * ConfiguracaoTaxistaSetupObj. getConfiguracoesBandeira refreshes at most once per ten minutes,
 * unless the static forceUpdate flag set by the forceUpdate methods makes the next call refresh
 * anyway. A refresh stamps the time, saves, sends the request, and on a successful response copies
 * each setting into the saved object and saves again. It then notifies the optional callback and
 * starts or stops the websocket connection to match. Every method is static, and the instance from
 * getInstance holds no state.
 */
package br.com.pelrenia.taxi.drivermachine.util;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.obj.json.ConfiguracaoObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.PreferencesObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.pelrenia.taxi.drivermachine.servico.ConfiguracaoTaxistaService;
import br.com.pelrenia.taxi.drivermachine.servico.core.ICallback;
import br.com.pelrenia.taxi.drivermachine.servico.core.WSManager;

import java.io.Serializable;

public class ConfiguracaoTaxistaUtil {

    private static ConfiguracaoTaxistaUtil instance;
    /**
     * The age test uses a strict greater-than, so an update 10 minutes old does not trigger a
     * refresh but one 11 minutes old does.
     */
    private static final int TEMPO_PARA_PROXIMA_ATUALIZACAO = 10; //EM MINUTOS
    /**
     * Set only by forceUpdate and cleared by the next getConfiguracoesBandeira call, whether or
     * not that call ends up refreshing.
     */
    private static boolean forceUpdate = false;

    /**
     * Synchronized so that two threads calling at the same time cannot each create an instance.
     */
    public static synchronized ConfiguracaoTaxistaUtil getInstance() {

        if (instance == null){
            instance = new ConfiguracaoTaxistaUtil();
        }

        return instance;
    }

    /**
     * Refreshes only if due, with no progress indicator, no callback and therefore no error
     * message.
     */
    public static void getConfiguracoesBandeira(final Context ctx) {
        getConfiguracoesBandeira(ctx, false, null);
    }

    /**
     * Returns before any response arrives; the outcome reaches the caller only through callback,
     * which may be null.
     */
    public static void getConfiguracoesBandeira(final Context ctx, boolean show_progress, final ICallback callback) {

        final ConfiguracaoTaxistaSetupObj configObj = ConfiguracaoTaxistaSetupObj.carregar(ctx);

        // True when no update time is saved, when the saved one is older than
        // TEMPO_PARA_PROXIMA_ATUALIZACAO minutes, or when a refresh was forced.
        boolean precisa_atualizar = Util.ehVazio(configObj.getUltima_atualizacao()) ||
                Util.getDateDiffMinutes(Util.getCurrentDate(), configObj.getUltima_atualizacao()) > TEMPO_PARA_PROXIMA_ATUALIZACAO ||
                forceUpdate;
        forceUpdate = false;

        if (!precisa_atualizar) {
            return;
        }

        // The time is stamped and saved before the request is sent, so calls within the next ten
        // minutes return early even while this request is pending or if it fails.
        configObj.setUltima_atualizacao(Util.getCurrentDate());
        configObj.salvar(ctx);

        ConfiguracaoTaxistaService configuracaoTaxistaService = new ConfiguracaoTaxistaService(ctx, new ICallback() {
            @Override
            public void callback(String erro, Serializable response) {
                // A null response is handled as an error below; a non-null response whose
                // isSuccess is false changes nothing and calls no callback.
                if (response != null) {
                    ConfiguracaoObj resposta = (ConfiguracaoObj) response;
                    if (resposta.isSuccess()) {
                        configObj.setTempo_espera(Integer.valueOf(resposta.getTempoEspera()));
                        configObj.setTempo_inatividade(Integer.valueOf(resposta.getTempoInatividade()));
                        configObj.setUltima_atualizacao(Util.getCurrentDate());
                        configObj.setPermite_cadastro_pelo_app(resposta.getPermiteCadastroTaxista());
                        configObj.setPermite_alterar_cadastro_pelo_app(resposta.getPermiteAlterarCadastroTaxista());
                        configObj.setTaxista_envia_mensagem_geral(resposta.getTaxista_envia_mensagem_geral());
                        configObj.setExibir_programadas(resposta.getExibeCorridasProgramadas());
                        configObj.setTipoBandeira(resposta.getResponse().getTipoBandeira());
                        configObj.setExibir_mapa(resposta.getExibeMapa());
                        configObj.setExibe_taxistas_online(resposta.getExibe_taxistas_online());
                        configObj.setAceitaEticket(resposta.isAceitaEticket());
                        configObj.setConfirma_mudanca_status_taxi(resposta.getConfirmarMudancaStatusTaxi());
                        configObj.setSiglaPais(resposta.getSiglaPais());
                        configObj.setSiglaMoeda(resposta.getSiglaMoeda());
                        configObj.setTipo_pagamento(resposta.getResponse().getTipo_pagamento());
                        configObj.setNomeCidadeBandeira(resposta.getResponse().getNome_cidade());
                        configObj.setNomeBandeira(resposta.getResponse().getNomeBandeira());
                        configObj.setUrlSobre(resposta.getResponse().getUrlSobre());
                        configObj.setVerificarRoot(resposta.getVerificarRoot());
                        configObj.setHabilitaMacaneta(resposta.getHabilitaMacaneta());
                        configObj.setListaDesconto(resposta.getListaDesconto());
                        configObj.setPermite_alterar_filtros(resposta.getPermite_alterar_filtros());
                        configObj.setPermite_escolher_desconto_maximo(resposta.getPermite_escolher_desconto_maximo());
                        configObj.setExibe_botao_panico(resposta.getExibe_botao_panico());
                        configObj.setMascaraPlaca(resposta.getMascara_placa());

                        configObj.setAreas_bloqueio(resposta.getResponse().getAreas_bloqueio());

                        configObj.setGravarLogErroApp(resposta.getGravarLogErroApp());

                        configObj.setSaldo_minimo_corrida_presencial(resposta.getSaldo_minimo_corrida_presencial());

                        configObj.setFaz_somente_entregas(resposta.isFazSomenteEntregas());

                        configObj.setTermos_uso_habilitado(resposta.getResponse().getTermos_uso_habilitado());

                        configObj.setAceite_pendente(resposta.getResponse().getAceite_pendente());

                        configObj.setExigir_buscar_wifi_gps(resposta.getResponse().getExigir_buscar_wifi_gps());

                        configObj.setUsarReskinEstatisticasExtrato(resposta.isUsarReskinEstatisticasExtrato());

                        configObj.setExibir_tela_dinamica_area(resposta.getExibir_tela_dinamica_area());

                        configObj.setUsarBotaoAceiteArrastavelReskin(resposta.isUsarBotaoAceiteArrastavelReskin());

                        configObj.setUsarRedesignBotaoStatus(resposta.isUsarRedesignBotaoStatus());

                        configObj.setExibirEnderecosAposAceite(resposta.isExibirEnderecosAposAceite());

                        configObj.setDesconectarTaxistasAutomaticamente(resposta.isUsarDesconectarTaxistasAutomaticamente());

                        configObj.setQuantidadeAceitesDesconectarAutomaticamente(resposta.getQuantidadeAceitesDesconectarAutomaticamente());

                        // Preferencias gerais
                        configObj.setUsarWebsocket(resposta.getResponse().isUsarWebsocket());
                        configObj.setUsarWebsocketStatus(resposta.getResponse().isUsarWebsocketStatus());
                        configObj.setWebsocketServerUrl(resposta.getResponse().getWebsocketServerUrl());
                        configObj.setExigirDadosMacaneta(resposta.getResponse().isExigirDadosMacaneta());
                        configObj.setExibirMensagemPosicaoParado(resposta.getResponse().isExibirMensagemPosicaoParado());
                        configObj.setExibirBotaoViaturasPaAreas(resposta.getResponse().isExibirBotaoViaturasPaAreas());

                        // Preferencias geocode
                        configObj.setGeocodeApiUrl(resposta.getResponse().getGeocodeApiUrl());
                        configObj.setChaveGoogleApi(resposta.getResponse().getChaveGoogleApi());
                        configObj.setAutocompleteApiUrl(resposta.getResponse().getAutocompleteApiUrl());
                        configObj.setGeocodeApiKey(resposta.getResponse().getGeocodeApiKey());
                        configObj.setUsarGeocodeNativoEnderecoMacaneta(resposta.getResponse().isUsarGeocodeNativoGps());
                        configObj.setAutocompleteDelay(resposta.getResponse().getAutocompleteDelay());
                        configObj.setExigirEnderecoPassageiroMacaneta(resposta.getResponse().isExigirEnderecoPassageiroMacaneta());

                        // Preferencias de pacote de som

                        if ((!configObj.isExibirPacoteSomNewPresence() && resposta.getResponse().isExibirPacoteSomNewPresence())
                                || (configObj.isExibirPacoteSomNewPresence()
                                && !resposta.getResponse().isExibirPacoteSomNewPresence()
                                && PreferencesObj.getInstance(ctx).isPacoteSomNewPresence())) {
                            // The saved sound-pack choice is reset when the option is newly
                            // enabled, or when it is disabled while the NewPresence pack is
                            // selected. The condition reads the previous flag from configObj.
                            PreferencesObj.getInstance(ctx).resetPreferencePacoteSom();
                        }

                        // Must stay after the check above, because this overwrites the previous
                        // value that the check reads.
                        configObj.setExibirPacoteSomNewPresence(resposta.getResponse().isExibirPacoteSomNewPresence());

                        // Preferencias de polling
                        configObj.setTempoPollingPendencias(resposta.getResponse().getTempoPollingPendencias());

                        // Preferencias de log de corrida
                        configObj.setEnviarLogsCorrida(resposta.getResponse().isEnviarLogsCorrida());

                        configObj.setExibirValoresCondutor(resposta.getResponse().isExibirValoresCondutor());

                        // Preferencias de cadastro completo
                        configObj.setPossuiCadastroCompleto(resposta.getResponse().isPossuiCadastroCompleto());

                        configObj.setExibirDelecaoConta(resposta.getResponse().isExibirDelecaoConta());

                        configObj.setExibirDesafios(resposta.getResponse().isExibirDesafios());

                        String hashMensagens = resposta.getResponse().getHashMensagens();

                        if ((!Util.ehVazio(hashMensagens) && !hashMensagens.equals(configObj.getHashMensagens())) || Util.ehVazio(configObj.getHashMensagens())) {
                            // hash da resposta está diferente do hash salvo ou não está populado; marcar mensagens instantâneas para atualização
                            configObj.setAtualizarMsgsInstantaneas(true);
                        }

                        // Every successful response replaces the saved hash, so the next refresh
                        // compares against this one; for example, saved "a1" and received "b2"
                        // marks messages for update and then stores "b2".
                        configObj.setHashMensagens(hashMensagens);

                        // One save covers every setting copied above; until it runs, the changes
                        // exist only in this in-memory object.
                        configObj.salvar(ctx);

                        // The push token is refreshed only when the server asks for it in this
                        // response.
                        if (resposta.getResponse().getRenovarTokenPush()) {
                            ManagerUtil.refreshPushToken(ctx);
                        }

                        // The callback gets true after the settings are saved, so it can read
                        // them, but before the websocket is started or stopped.
                        if (callback != null) {
                            callback.callback(null, true);
                        }

                        // Starts the websocket with the saved API token when it is enabled and not
                        // running, and closes it when it is disabled and running; otherwise the
                        // connection is left as it is. A failed start goes to CrashUtil, not to
                        // the callback.
                        if (configObj.isUsarWebsocket(ctx) && !WSManager.getInstance(ctx).getWsIsStarted()) {
                            boolean success = WSManager.getInstance(ctx).startWsConnection(TaxiSetupObj.carregar(ctx).getApiToken(), configObj.getWebsocketServerUrl());

                            if (!success) {
                                CrashUtil.logException(new Exception(getClass().getSimpleName() + ": Erro ao abrir conexão com servidor websocket."));
                            }
                        } else if (!configObj.isUsarWebsocket(ctx) && WSManager.getInstance(ctx).getWsIsStarted()) {
                            WSManager.getInstance(ctx).closeWsConnection();
                        }

                    }

                } else {
                    // On this path the callback receives the service's error text and false.
                    Util.dlog("ERRO - CONFIGURACAO" + erro + " ");
                    if (callback != null) {
                        callback.callback(erro, false);
                    }
                }
            }
        });

        // The request body carries the driver id only when one is saved locally.
        ConfiguracaoObj body = new ConfiguracaoObj();

        TaxiSetupObj taxiSetup = TaxiSetupObj.carregar(ctx);
        if (!Util.ehVazio(taxiSetup.getTaxistaID())) {
            body.setTaxistaId(taxiSetup.getTaxistaID());
        }

        configuracaoTaxistaService.setShowProgress(show_progress);
        // Error messages are shown only to callers that pass a callback, since only they receive
        // the outcome.
        configuracaoTaxistaService.setShowErrorMessage(callback != null);
        configuracaoTaxistaService.enviar(body);
    }

    /**
     * Forces a refresh, showing progress only when a callback is given.
     */
    public static void forceUpdate(final Context context, ICallback callback){
        forceUpdate(context, callback != null, callback);
    }

    public static void forceUpdate(final Context context, boolean show_progress, ICallback callback){
        forceUpdate = true;
        // Without a callback the application context is passed, so the request refers to it rather
        // than to the caller's Context.
        getConfiguracoesBandeira(callback == null ? context.getApplicationContext() : context, show_progress, callback);
    }
}
