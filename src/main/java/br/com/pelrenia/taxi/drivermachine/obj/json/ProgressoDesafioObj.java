/*
 * Sends the active challenge's id, or null for none, and reads back that challenge's current state
 * as a DesafioObj.
 */
package br.com.pelrenia.taxi.drivermachine.obj.json;

import br.com.pelrenia.taxi.drivermachine.obj.DefaultObj;
import br.com.pelrenia.taxi.drivermachine.obj.telas.DesafioObj;

import java.io.Serializable;

/**
 * The active challenge asked about (its id, or none), and that challenge as it stands now.
 */
public class ProgressoDesafioObj extends DefaultObj {

    private Integer id;
    /**
     * This stays null until filled from outside.
     */
    private Response response;

    public static class Response implements Serializable {
        /**
         * This may be null, so check it before reading the challenge.
         */
        private DesafioObj desafio;

        public DesafioObj getDesafio() {
            return desafio;
        }
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Response getResponse() {
        return response;
    }
}
