/*
 * Carries the statistics request, with taxista_id and user_id, and the answer read through
 * getResponse as an EstatisticasJson. Every answer value is boxed, so a value the server leaves
 * out reads as null rather than zero.
 */
package br.com.pelrenia.taxi.drivermachine.obj.json;

import br.com.pelrenia.taxi.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * The request for the driver's statistics of today, and its answer.
 */
public class EstatisticasObj extends DefaultObj {

    private String taxista_id;
    private String user_id;
    /**
     * This stays null until filled from outside.
     */
    private EstatisticasJson response;

    public static class EstatisticasJson implements Serializable {
        /**
         * Check these boxed values for null before unboxing them, or a NullPointerException
         * follows.
         */
        private Double saldoGanhos;
        private Double saldoCreditos;
        private Integer quantidade_corridas_hoje;
        private Double media_avaliacoes;
        // Minutes
        private Integer tempoOnline;
        private Integer tempoTrabalhado;
        /**
         * The URL string is kept as given, and nothing here checks it.
         */
        private String fotoRostoUrl;
        private String nomeTaxista;

        public Double getSaldoGanhos() {
            return saldoGanhos;
        }

        public Double getSaldoCreditos() {
            return saldoCreditos;
        }

        /**
         * Lets a screen tell a missing credit balance from a zero one: a balance of 0.0 gives
         * true, and a missing value gives false.
         */
        public boolean hasSaldoCreditos() {
            return saldoCreditos != null;
        }

        public Integer getQuantidade_corridas_hoje() {
            return quantidade_corridas_hoje;
        }

        public Double getMedia_avaliacoes() {
            return media_avaliacoes;
        }

        public Integer getTempoOnline() {
            return tempoOnline;
        }

        public Integer getTempoTrabalhado() {
            return tempoTrabalhado;
        }

        public String getFotoRostoUrl() {
            return fotoRostoUrl;
        }

        public String getNomeTaxista() {
            return nomeTaxista;
        }
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public EstatisticasJson getResponse() {
        return response;
    }
}
