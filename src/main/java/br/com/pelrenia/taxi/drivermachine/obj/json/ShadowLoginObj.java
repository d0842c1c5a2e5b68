/*
 * Request fields have only setters and answer fields only getters, so a caller fills identifier,
 * flowId and password and, after the exchange, reads sessionToken and session.
 */
package br.com.pelrenia.taxi.drivermachine.obj.json;

import br.com.pelrenia.taxi.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * The shadow login request (identifier, flow id, password) and its answer (the session token and
 * when it expires).
 */
public class ShadowLoginObj extends DefaultObj {

    private String identifier;
    private String flowId;
    private String password;
    private String sessionToken;
    private Session session;

    public static class Session implements Serializable {
        /**
         * Kept as text and never parsed here, so any date handling belongs to whoever reads
         * getExpiresAt.
         */
        private String expiresAt;

        public String getExpiresAt() {
            return expiresAt;
        }
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public Session getSession() {
        return session;
    }
}
