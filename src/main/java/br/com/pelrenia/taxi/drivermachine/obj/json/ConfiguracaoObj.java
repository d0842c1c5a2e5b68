/*
 * Carries the request for the driver's central settings and their answer. The request is only the
 * driver id. The answer, in response, holds the timings, feature switches, currency and country
 * codes, websocket use, geocoding and autocomplete endpoints and keys, and polling times. Some
 * settings are read through getters on Response, and others through shortcut getters on the outer
 * class that go straight into response. Because of this, every shortcut needs an answer whose
 * response is already set.
 */
package br.com.pelrenia.taxi.drivermachine.obj.json;

import br.com.pelrenia.taxi.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * The driver's configuration: the request carries the driver's id; the answer, in response,
 * every setting of the central the driver works for.
 */
public class ConfiguracaoObj extends DefaultObj {

    /**
     * The only request field; the server picks the central's settings from this driver id.
     */
    private String taxistaId;
    private Response response;

    /**
     * Each field has a Java default (false, 0 or null) when the answer leaves it out. Every switch
     * therefore reads as off until the server turns it on.
     */
    public static class Response implements Serializable {
        /**
         * These two int timings read 0 when missing; getTempoEspera and getTempoInatividade read
         * them.
         */
        private int tempo_espera;
        private int tempo_inatividade;
        private boolean permite_cadastro_pelo_app;
        private boolean permite_alterar_cadastro_pelo_app;
        private boolean taxista_envia_mensagem_geral;
        private boolean exibir_programadas;
        /**
         * The tipoBandeira, nomeCidadeBandeira and nomeBandeira fields describe the central's
         * brand; getNome_cidade returns nomeCidadeBandeira.
         */
        private String tipoBandeira;
        private boolean exibir_mapa;
        private boolean exibe_taxistas_online;
        private boolean aceitaEticket;
        private boolean confirma_mudanca_status_taxi;
        /**
         * Country and currency codes, read through getSiglaPais and getSiglaMoeda.
         */
        private String siglaPais;
        private String siglaMoeda;
        private String tipo_pagamento;
        private String nomeCidadeBandeira;
        private String nomeBandeira;
        private String urlSobre;
        private boolean verificarRoot;
        private boolean habilitaMacaneta;
        /**
         * Integer[] and Double, not primitives, so a missing list or minimum balance stays null
         * and can be told apart from an empty list or a value of 0.
         */
        private Integer[] lista_desconto;
        private boolean permite_alterar_filtros;
        private boolean permite_escolher_desconto_maximo;
        private boolean exibe_botao_panico;
        private String mascaraPlaca;
        /**
         * The blocked areas come as an array of strings; getAreas_bloqueio returns it as it
         * arrived.
         */
        private String[] areas_bloqueio;
        private boolean gravarLogErroApp;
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
        /**
         * When turned on, quantidadeAceitesDesconectarAutomaticamente holds the count that goes
         * with this setting; it reads 0 if missing.
         */
        private boolean usarDesconectarTaxistasAutomaticamente;
        private int quantidadeAceitesDesconectarAutomaticamente;
        /**
         * These websocket switches, together with the server URL, decide whether positions go by
         * websocket. SE_TaxiPosicao's REST send is the path used when the websocket is off, or as
         * the fallback.
         */
        private boolean usarWebsocket;
        private boolean usarWebsocketStatus;
        private String websocketServerUrl;
        private boolean exigirDadosMacaneta;
        private boolean exibirMensagemPosicaoParado;
        private boolean exibirBotaoViaturasPaAreas;
        /**
         * The geocoding and autocomplete endpoints, their keys and the delay come as set by the
         * server. usarGeocodeNativoGps chooses between the device's own geocoding and these
         * endpoints.
         */
        private String geocodeApiUrl;
        private String chaveGoogleApi;
        private String autocompleteApiUrl;
        private String geocodeApiKey;
        private boolean usarGeocodeNativoGps;
        private int autocompleteDelay;
        private boolean exigirEnderecoPassageiroMacaneta;
        private boolean exibirPacoteSomNewPresence;
        /**
         * An int that reads 0 when missing, the same as tempoPolling in the dynamic areas answer.
         */
        private int tempoPollingPendencias;
        private boolean enviarLogsCorrida;
        private boolean exibirValoresCondutor;
        private boolean possuiCadastroCompleto;
        private boolean exibirDelecaoConta;
        private boolean exibirDesafios;
        /**
         * A string; compared with a stored copy, it can show whether the messages changed.
         */
        private String hashMensagens;
        private boolean renovarTokenPush;

        /**
         * From here to the end of Response, the getters read the answer's fields directly; several
         * keep the JSON field's own spelling.
         */
        public String getTipoBandeira() {
            return tipoBandeira;
        }

        public String getTipo_pagamento() {
            return tipo_pagamento;
        }

        /**
         * Named after the city, but it returns nomeCidadeBandeira.
         */
        public String getNome_cidade() {
            return nomeCidadeBandeira;
        }

        public String getNomeBandeira() {
            return nomeBandeira;
        }

        public String getUrlSobre() {
            return urlSobre;
        }

        public String[] getAreas_bloqueio() {
            return areas_bloqueio;
        }

        public boolean getTermos_uso_habilitado() {
            return termos_uso_habilitado;
        }

        public boolean getAceite_pendente() {
            return aceite_pendente;
        }

        public boolean getExigir_buscar_wifi_gps() {
            return exigir_buscar_wifi_gps;
        }

        public boolean isUsarWebsocket() {
            return usarWebsocket;
        }

        public boolean isUsarWebsocketStatus() {
            return usarWebsocketStatus;
        }

        public String getWebsocketServerUrl() {
            return websocketServerUrl;
        }

        public boolean isExigirDadosMacaneta() {
            return exigirDadosMacaneta;
        }

        public boolean isExibirMensagemPosicaoParado() {
            return exibirMensagemPosicaoParado;
        }

        public boolean isExibirBotaoViaturasPaAreas() {
            return exibirBotaoViaturasPaAreas;
        }

        public String getGeocodeApiUrl() {
            return geocodeApiUrl;
        }

        public String getChaveGoogleApi() {
            return chaveGoogleApi;
        }

        public String getAutocompleteApiUrl() {
            return autocompleteApiUrl;
        }

        public String getGeocodeApiKey() {
            return geocodeApiKey;
        }

        public boolean isUsarGeocodeNativoGps() {
            return usarGeocodeNativoGps;
        }

        public int getAutocompleteDelay() {
            return autocompleteDelay;
        }

        public boolean isExigirEnderecoPassageiroMacaneta() {
            return exigirEnderecoPassageiroMacaneta;
        }

        public boolean isExibirPacoteSomNewPresence() {
            return exibirPacoteSomNewPresence;
        }

        public int getTempoPollingPendencias() {
            return tempoPollingPendencias;
        }

        public boolean isEnviarLogsCorrida() {
            return enviarLogsCorrida;
        }

        public boolean isExibirValoresCondutor() {
            return exibirValoresCondutor;
        }

        public boolean isPossuiCadastroCompleto() {
            return possuiCadastroCompleto;
        }

        public boolean isExibirDelecaoConta() {
            return exibirDelecaoConta;
        }

        public boolean isExibirDesafios() {
            return exibirDesafios;
        }

        public String getHashMensagens() {
            return hashMensagens;
        }

        /**
         * A getter on Response; the outer class has no shortcut for this setting.
         */
        public boolean getRenovarTokenPush() {
            return renovarTokenPush;
        }
    }

    public void setTaxistaId(String taxistaId) {
        this.taxistaId = taxistaId;
    }

    /**
     * Null until an answer has been read. Callers that may see a failed answer should check it
     * before using the shortcuts below.
     */
    public Response getResponse() {
        return response;
    }

    /**
     * Like every shortcut below, this reads response with no null check, so with response null it
     * throws NullPointerException.
     */
    public int getTempoEspera() {
        return response.tempo_espera;
    }

    public int getTempoInatividade() {
        return response.tempo_inatividade;
    }

    public boolean getPermiteCadastroTaxista() {
        return response.permite_cadastro_pelo_app;
    }

    public boolean getPermiteAlterarCadastroTaxista() {
        return response.permite_alterar_cadastro_pelo_app;
    }

    public boolean getTaxista_envia_mensagem_geral() {
        return response.taxista_envia_mensagem_geral;
    }

    /**
     * Reads exibir_programadas, the switch for showing scheduled rides.
     */
    public boolean getExibeCorridasProgramadas() {
        return response.exibir_programadas;
    }

    public boolean getExibeMapa() {
        return response.exibir_mapa;
    }

    public boolean getExibe_taxistas_online() {
        return response.exibe_taxistas_online;
    }

    public boolean isAceitaEticket() {
        return response.aceitaEticket;
    }

    public boolean getConfirmarMudancaStatusTaxi() {
        return response.confirma_mudanca_status_taxi;
    }

    public String getSiglaPais() {
        return response.siglaPais;
    }

    public String getSiglaMoeda() {
        return response.siglaMoeda;
    }

    public boolean getVerificarRoot() {
        return response.verificarRoot;
    }

    public boolean getHabilitaMacaneta() {
        return response.habilitaMacaneta;
    }

    /**
     * Can return null when the answer has no discount list, because the field is Integer[].
     */
    public Integer[] getListaDesconto() {
        return response.lista_desconto;
    }

    public boolean getPermite_alterar_filtros() {
        return response.permite_alterar_filtros;
    }

    public boolean getPermite_escolher_desconto_maximo() {
        return response.permite_escolher_desconto_maximo;
    }

    public boolean getExibe_botao_panico() {
        return response.exibe_botao_panico;
    }

    /**
     * Reads mascaraPlaca, the plate mask as the server sends it.
     */
    public String getMascara_placa() {
        return response.mascaraPlaca;
    }

    public boolean getGravarLogErroApp() {
        return response.gravarLogErroApp;
    }

    /**
     * Returns the boxed Double as it is, so it may be null; unboxing it into a double would throw.
     */
    public Double getSaldo_minimo_corrida_presencial() {
        return response.saldo_minimo_corrida_presencial;
    }

    public boolean isFazSomenteEntregas() {
        return response.faz_somente_entregas;
    }

    public boolean isUsarReskinEstatisticasExtrato() {
        return response.usarReskinEstatisticasExtrato;
    }

    /**
     * Reads exibir_tela_dinamica_area, the switch for showing the dynamic area screen.
     */
    public boolean getExibir_tela_dinamica_area() {
        return response.exibir_tela_dinamica_area;
    }

    public boolean isUsarBotaoAceiteArrastavelReskin() {
        return response.usarBotaoAceiteArrastavelReskin;
    }

    public boolean isUsarRedesignBotaoStatus() {
        return response.usarRedesignBotaoStatus;
    }

    public boolean isExibirEnderecosAposAceite() {
        return response.exibirEnderecosAposAceite;
    }

    public boolean isUsarDesconectarTaxistasAutomaticamente() {
        return response.usarDesconectarTaxistasAutomaticamente;
    }

    /**
     * An int that reads 0 when the answer leaves it out, even if the matching switch is on.
     */
    public int getQuantidadeAceitesDesconectarAutomaticamente() {
        return response.quantidadeAceitesDesconectarAutomaticamente;
    }
}
