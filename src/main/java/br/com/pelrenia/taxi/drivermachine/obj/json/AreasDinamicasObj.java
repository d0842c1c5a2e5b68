/*
 * Sends the driver's position and reads back the dynamic areas active there. The request carries
 * the driver id, the user id, the latitude and the longitude. The answer gives the manual areas
 * and the automatic areas apart, each as a tag with its dynamic factor, plus the seconds to wait
 * before the next query.
 */
package br.com.pelrenia.taxi.drivermachine.obj.json;

import br.com.pelrenia.taxi.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * The driver's position asked about, and the answer: the manual and automatic dynamic areas
 * active there, with their factors, and the seconds until the next query.
 */
public class AreasDinamicasObj extends DefaultObj {

    private String taxista_id;
    private String user_id;
    private double latitude;
    private double longitude;
    private AreasDinamicasJson response;

    public static class AreasDinamicasJson implements Serializable {
        /**
         * An int in seconds; 0 if the answer leaves it out.
         */
        private int tempoPolling;
        /**
         * The manual areas come in areasAtivas and the automatic ones in areasAutomaticasAtivas;
         * each tag can then be used to ask for its vertices.
         */
        private AreaAtivaJson[] areasAtivas;
        private AreaAtivaJson[] areasAutomaticasAtivas;

        public int getTempoPolling() {
            return tempoPolling;
        }

        public AreaAtivaJson[] getAreasAtivas() {
            return areasAtivas;
        }

        public AreaAtivaJson[] getAreasAutomaticasAtivas() {
            return areasAutomaticasAtivas;
        }
    }

    public static class AreaAtivaJson implements Serializable {
        private String tag;
        /**
         * A double, so fractional factors can be given.
         */
        private double fatorDinamica;

        public String getTag() {
            return tag;
        }

        public double getFatorDinamica() {
            return fatorDinamica;
        }
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public AreasDinamicasJson getResponse() {
        return response;
    }
}
