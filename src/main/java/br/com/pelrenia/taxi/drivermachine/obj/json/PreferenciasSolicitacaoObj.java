/*
 * Sends taxistaId and reads the ride preferences back through getResponse: two FiltroTaxistaObj
 * arrays and a maximum discount.
 */
package br.com.pelrenia.taxi.drivermachine.obj.json;

import br.com.pelrenia.taxi.drivermachine.obj.DefaultObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.FiltroTaxistaObj;

import java.io.Serializable;

/**
 * The request for the driver's ride preferences, and its answer: payment filters, request filters
 * and maximum discount.
 */
public class PreferenciasSolicitacaoObj extends DefaultObj {

    private String taxistaId;
    /**
     * This stays null until filled from outside, since there is no setter here.
     */
    private Response response;

    public static class Response implements Serializable {
        /**
         * Either array may be null if absent, so check it before iterating.
         */
        private FiltroTaxistaObj[] filtrosPagamento;
        private FiltroTaxistaObj[] filtrosSolicitacao;
        /**
         * This is boxed, so a missing maximum stays null and can be told apart from 0.
         */
        private Integer descontoMaximo;

        public FiltroTaxistaObj[] getFiltrosPagamento() {
            return filtrosPagamento;
        }

        public FiltroTaxistaObj[] getFiltrosSolicitacao() {
            return filtrosSolicitacao;
        }

        public Integer getDescontoMaximo() {
            return descontoMaximo;
        }
    }

    public void setTaxistaId(String taxistaId) {
        this.taxistaId = taxistaId;
    }

    public Response getResponse() {
        return response;
    }
}
