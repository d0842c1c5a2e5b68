/*
 * Sends a request with no fields of its own and reads the server's challenge list through
 * getResponse as DesafioObj entries.
 */
package br.com.pelrenia.taxi.drivermachine.obj.json;

import br.com.pelrenia.taxi.drivermachine.obj.DefaultObj;
import br.com.pelrenia.taxi.drivermachine.obj.telas.DesafioObj;

import java.io.Serializable;

/**
 * The driver's challenges: an empty request, and the list the server answers.
 */
public class ObterDesafiosObj extends DefaultObj {

    /**
     * This stays null until filled from outside, since there is no setter here.
     */
    private Response response;

    public static class Response implements Serializable {
        private DesafioObj[] desafios;

        public DesafioObj[] getDesafios() {
            return desafios;
        }
    }

    public Response getResponse() {
        return response;
    }
}
