/*
 * Only written through setters and then sent; none of its fields is read back here.
 */
package br.com.pelrenia.taxi.drivermachine.obj.json;

import br.com.pelrenia.taxi.drivermachine.obj.DefaultObj;

import java.util.ArrayList;

/**
 * The driver's logout: push token, login, id and, for an inactivity logout, the ignored rides.
 */
public class LogoutTaxistaObj extends DefaultObj {

    private String user_id;
    private String login;
    private String id;
    /**
     * This stays null unless setSolicitacoesIgnoradas is called. The setter stores the given list
     * itself, so later changes to that list show up here.
     */
    private ArrayList<String> solicitacoesIgnoradas;

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSolicitacoesIgnoradas(ArrayList<String> solicitacoesIgnoradas) {
        this.solicitacoesIgnoradas = solicitacoesIgnoradas;
    }
}
