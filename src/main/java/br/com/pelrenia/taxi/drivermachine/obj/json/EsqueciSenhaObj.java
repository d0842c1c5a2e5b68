/*
 * Sends a password-recovery request with user_id and login, and exposes the server's reply, whose
 * only content is a message string.
 */
package br.com.pelrenia.taxi.drivermachine.obj.json;

import br.com.pelrenia.taxi.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Password recovery: the e-mail (login) and push token sent, and the server's message.
 */
public class EsqueciSenhaObj extends DefaultObj {

    private String user_id;
    private String login;
    /**
     * This stays null until filled from outside, so check it before calling
     * getResponse().getMensagem().
     */
    private Response response;

    public static class Response implements Serializable {
        private String mensagem;

        public String getMensagem() {
            return mensagem;
        }
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public Response getResponse() {
        return response;
    }
}
