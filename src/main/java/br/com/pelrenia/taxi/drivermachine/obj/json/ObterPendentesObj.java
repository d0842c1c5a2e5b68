/*
 * Sends taxista_id and reads back which reviews to ask the driver for: an app-review flag nested
 * in AppReview and an NPS flag on the answer itself.
 */
package br.com.pelrenia.taxi.drivermachine.obj.json;

import br.com.pelrenia.taxi.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * The request for the reviews the driver is asked for, and its answer: the app review and the NPS.
 */
public class ObterPendentesObj extends DefaultObj {

    private String taxista_id;
    private ObterPendentesJson response;

    public static class ObterPendentesJson implements Serializable {
        /**
         * This may be null, so check it before calling getAppReview().isMostrar().
         */
        private AppReview app_review;
        /**
         * This is a primitive, so a missing flag reads as false.
         */
        private boolean nps_mostrar;

        public AppReview getAppReview() {
            return app_review;
        }

        public boolean isNps_mostrar() {
            return nps_mostrar;
        }
    }

    public static class AppReview implements Serializable {
        private boolean mostrar;

        public boolean isMostrar() {
            return mostrar;
        }
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public ObterPendentesJson getResponse() {
        return response;
    }
}
