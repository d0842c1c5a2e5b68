/*
 * Posts a FiltrosObj as JSON to taxista/salvarFiltros. Gson serialises its fields by name, so the
 * two lists, descontoMaximo, user_id and taxistaId form the request body.
 */
package br.com.pelrenia.taxi.drivermachine.servico;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.obj.DefaultObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.FiltroTaxistaObj;
import br.com.pelrenia.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.pelrenia.taxi.drivermachine.servico.core.ICallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Saves the driver's ride filters and maximum discount. The answer is a DefaultObj, whose
 * validation errors name the refused filter.
 */
public class SalvarFiltrosService extends CoreCommJ {

    public SalvarFiltrosService(Context ctx, ICallback callback) {
        super(ctx, callback, "taxista/salvarFiltros", false);
    }

    @Override
    protected Serializable prepareToReceive(String resposta) {
        return gson.fromJson(resposta, DefaultObj.class);
    }

    /**
     * The filters being edited and sent; the lists can be changed in place.
     */
    public static class FiltrosObj implements Serializable {

        /**
         * Each list is a growable copy made by lista, or null when its setter got null.
         */
        private List<FiltroTaxistaObj> filtrosPagamento;
        private List<FiltroTaxistaObj> filtrosSolicitacao;
        /**
         * Gson skips null fields by default, so a null discount is left out of the JSON instead of
         * being sent as null.
         */
        private Integer descontoMaximo;
        private String user_id;
        /**
         * There is no getter for this or user_id; they only reach the server through
         * serialisation.
         */
        private String taxistaId;

        /**
         * Arrays.asList alone gives a fixed-size list, so copying it into an ArrayList lets
         * callers add and remove; a null array yields a null list. Example: an array of 2 filters
         * gives a list of 2 that can grow to 3.
         */
        private static List<FiltroTaxistaObj> lista(FiltroTaxistaObj[] filtros) {
            return filtros == null ? null : new ArrayList<>(Arrays.asList(filtros));
        }

        /**
         * Returns the stored list itself, so changes made through it are what gets sent.
         */
        public List<FiltroTaxistaObj> getFiltrosPagamento() {
            return filtrosPagamento;
        }

        public void setFiltrosPagamento(FiltroTaxistaObj[] filtrosPagamento) {
            this.filtrosPagamento = lista(filtrosPagamento);
        }

        public List<FiltroTaxistaObj> getFiltrosSolicitacao() {
            return filtrosSolicitacao;
        }

        public void setFiltrosSolicitacao(FiltroTaxistaObj[] filtrosSolicitacao) {
            this.filtrosSolicitacao = lista(filtrosSolicitacao);
        }

        public Integer getDescontoMaximo() {
            return descontoMaximo;
        }

        public void setDescontoMaximo(Integer descontoMaximo) {
            this.descontoMaximo = descontoMaximo;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public void setTaxistaId(String taxistaId) {
            this.taxistaId = taxistaId;
        }
    }
}
