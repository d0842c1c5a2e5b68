/*
 * Asks for one manual dynamic area by its tag. The answer gives the tag back with the area's
 * vertices, one {lat, lng} row per vertex.
 */
package br.com.pelrenia.taxi.drivermachine.obj.json;

import br.com.pelrenia.taxi.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * The manual area asked for by tag, and its vertices as {lat, lng} rows.
 */
public class AreaDinamicaVerticesObj extends DefaultObj {

    private String taxista_id;
    private String user_id;
    private String tag;
    private AreaDinamicaVerticesJson response;

    public static class AreaDinamicaVerticesJson implements Serializable {
        private String tag;
        /**
         * Row i is one vertex: [i][0] is the latitude and [i][1] the longitude.
         */
        private double[][] vertices;

        public String getTag() {
            return tag;
        }

        public double[][] getVertices() {
            return vertices;
        }
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public AreaDinamicaVerticesJson getResponse() {
        return response;
    }
}
