package br.com.pelrenia.taxi.drivermachine.obj.json;

import br.com.pelrenia.taxi.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * The driver's registration as the server keeps it.
 */
public class BuscarCadastroTaxistaObj extends DefaultObj {

    public static class BuscarCadastroTaxistaJson implements Serializable {

        /**
         * An attached picture: its id on the server, or the address it is served at.
         */
        public static class FotoAnexo implements Serializable {
            private String id;
            private String url;

            public FotoAnexo(String id, String url) {
                this.id = id;
                this.url = url;
            }

            public String getId() {
                return id;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }
}
