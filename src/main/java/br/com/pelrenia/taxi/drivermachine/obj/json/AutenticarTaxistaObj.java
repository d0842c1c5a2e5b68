/*
 * Carries both the login request and its answer. The setters fill the login, the password and the
 * user id; response is only read, so it holds what the server sent. The answer gives the driver's
 * id, an API token, the payment and request filters, a maximum discount and the category names.
 */
package br.com.pelrenia.taxi.drivermachine.obj.json;

import br.com.pelrenia.taxi.drivermachine.obj.DefaultObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.FiltroTaxistaObj;

import java.io.Serializable;

/**
 * The login request (login, password, push token) and its answer (the driver's id, API token,
 * ride filters and categories).
 */
public class AutenticarTaxistaObj extends DefaultObj {

    private String login;
    private String senha;
    private String user_id;
    private Response response;

    public static class Response implements Serializable {
        private String id;
        private String apiToken;
        private FiltroTaxistaObj[] filtros_pagamento;
        private FiltroTaxistaObj[] filtros_solicitacao;
        /**
         * An Integer and not an int, so a missing maximum discount stays null instead of turning
         * into 0.
         */
        private Integer desconto_maximo;
        private String[] categorias;

        public String getId() {
            return id;
        }

        public String getApiToken() {
            return apiToken;
        }

        public FiltroTaxistaObj[] getFiltros_pagamento() {
            return filtros_pagamento;
        }

        public FiltroTaxistaObj[] getFiltros_solicitacao() {
            return filtros_solicitacao;
        }

        public Integer getDesconto_maximo() {
            return desconto_maximo;
        }

        public String[] getCategorias() {
            return categorias;
        }
    }

    /**
     * The login and password also have getters, so a caller can read back what was set before
     * sending.
     */
    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public Response getResponse() {
        return response;
    }
}
