/*
 * Sends taxista_id, user_id and the period, and reads back the period's earnings, its start and
 * end dates and a per-day summary. setPeriodo turns a PeriodoView.FiltroPeriodo into its sigla, so
 * only that String is sent, and getPeriodo returns the same String.
 */
package br.com.pelrenia.taxi.drivermachine.obj.json;

import br.com.pelrenia.taxi.drivermachine.obj.DefaultObj;
import br.com.pelrenia.taxi.drivermachine.util.PeriodoView;

import java.io.Serializable;

/**
 * The request for the earnings of a period, and its answer, which names the period it is for.
 */
public class ResumoGanhosObj extends DefaultObj {

    private String taxista_id;
    /**
     * This holds the sigla, not the FiltroPeriodo, and stays null until setPeriodo runs.
     */
    private String periodo;
    private String user_id;
    private ResumoGanhosJson response;

    public static class ResumoGanhosJson implements Serializable {
        private Double saldoGanhosPeriodo;
        // yyyy-MM-dd
        private String periodoInicio;
        private String periodoFim;
        private ResumoGanhos[] resumo;

        public Double getSaldoGanhosPeriodo() {
            return saldoGanhosPeriodo;
        }

        public boolean hasResumo() {
            // This is false for both a null and an empty resumo, so callers can check it once
            // before iterating getResumo.
            return resumo != null && resumo.length > 0;
        }

        public String getPeriodoInicio() {
            return periodoInicio;
        }

        public String getPeriodoFim() {
            return periodoFim;
        }

        public ResumoGanhos[] getResumo() {
            return resumo;
        }
    }

    /**
     * The earnings of one day (yyyy-MM-dd).
     */
    public static class ResumoGanhos implements Serializable {
        private String data;
        /**
         * This is boxed, so a day without a value reads as null.
         */
        private Double valor;

        public String getData() {
            return data;
        }

        public Double getValor() {
            return valor;
        }
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public void setPeriodo(PeriodoView.FiltroPeriodo periodo) {
        // periodo must be non-null, because getSigla is called on it directly.
        this.periodo = periodo.getSigla();
    }

    /**
     * The sigla of the period.
     */
    public String getPeriodo() {
        return periodo;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public ResumoGanhosJson getResponse() {
        return response;
    }
}
