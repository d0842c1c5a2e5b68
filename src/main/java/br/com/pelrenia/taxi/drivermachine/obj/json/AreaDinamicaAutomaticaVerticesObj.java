/*
 * Asks for the vertices of automatic areas (cells). The request is the driver id, the user id and
 * the cell tags joined by commas, for example "a,b". The answer maps each tag to a list of
 * polyline-encoded strings.
 */
package br.com.pelrenia.taxi.drivermachine.obj.json;

import br.com.pelrenia.taxi.drivermachine.obj.DefaultObj;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The automatic areas (cells) asked for, their tags joined by commas, and the vertices of each
 * tag, one polyline-encoded string per vertex.
 */
public class AreaDinamicaAutomaticaVerticesObj extends DefaultObj {

    private String taxistaId;
    private String userId;
    private String celulas;
    /**
     * Only read, never set here, so it holds the server's answer.
     */
    private Response response;

    public static class Response implements Serializable {
        /**
         * Keyed by cell tag; each list entry is one encoded string.
         */
        private Map<String, List<String>> vertexes;

        public Map<String, List<String>> getVertexes() {
            return vertexes;
        }
    }

    public void setTaxistaId(String taxistaId) {
        this.taxistaId = taxistaId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setCelulas(String celulas) {
        this.celulas = celulas;
    }

    public Response getResponse() {
        return response;
    }
}
