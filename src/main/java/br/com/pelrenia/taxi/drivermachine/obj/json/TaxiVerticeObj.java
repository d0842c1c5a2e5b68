/*
 * Sends one area id and reads back that area's vertices as a single string from the nested
 * Response; area_id can only be set, and vertices can only be read.
 */
package br.com.pelrenia.taxi.drivermachine.obj.json;

import br.com.pelrenia.taxi.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * The area asked for, and its vertices (an encoded polyline).
 */
public class TaxiVerticeObj extends DefaultObj {

    private String area_id;
    private Response response;

    public static class Response implements Serializable {
        private String vertices;

        public String getVertices() {
            return vertices;
        }
    }

    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }

    public Response getResponse() {
        return response;
    }
}
