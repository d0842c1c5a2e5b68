/*
 * Sends taxista_id and an action string, and nothing here checks that the string is one of the
 * listed actions.
 */
package br.com.pelrenia.taxi.drivermachine.obj.json;

import br.com.pelrenia.taxi.drivermachine.obj.DefaultObj;

/**
 * What the driver did with the app-review card (RegistrarAcaoAppReviewService.ACOES).
 */
public class RegistrarAcaoAppReviewObj extends DefaultObj {

    private String taxista_id;
    private String acao;

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public void setAcao(String acao) {
        this.acao = acao;
    }
}
