/*
 * Builds the NPS answer sent for a driver. There are only setters, so the caller writes every
 * field and the values are read elsewhere.
 */
package br.com.pelrenia.taxi.drivermachine.obj.json;

import br.com.pelrenia.taxi.drivermachine.obj.DefaultObj;

/**
 * The driver's NPS answer: a score from 0 to 10 with an optional justification, or a refusal.
 */
public class EnviarAvaliacaoNPSObj extends DefaultObj {

    private String taxistaId;
    private boolean negado;
    /**
     * This is boxed, so it stays null unless setNota is called, and nothing here checks the 0 to
     * 10 range.
     */
    private Integer nota;
    private String justificativa;

    public void setTaxistaId(String taxistaId) {
        this.taxistaId = taxistaId;
    }

    public void setNegado(boolean negado) {
        this.negado = negado;
    }

    public void setNota(int nota) {
        this.nota = nota;
    }

    public void setJustificativa(String justificativa) {
        this.justificativa = justificativa;
    }
}
