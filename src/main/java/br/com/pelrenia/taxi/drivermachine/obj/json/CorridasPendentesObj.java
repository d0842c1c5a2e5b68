/*
 * Carries the pending-rides request (user_id, taxista_id) and the answer read through getResponse:
 * the pending rides, the scheduled count as a String, the ids of the available rides and a credit
 * notice. CorridaPendenteJson adds nothing to CorridaBaseJson, so a pending ride has exactly the
 * shared fields.
 */
package br.com.pelrenia.taxi.drivermachine.obj.json;

import br.com.pelrenia.taxi.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * The pending rides asked for (push token and driver id), and the answer with the tab counts.
 */
public class CorridasPendentesObj extends DefaultObj {

    private String user_id;
    private String taxista_id;
    /**
     * This stays null until filled from outside, since no setter exists here.
     */
    private CorridasPendentes response;

    public static class CorridasPendentes implements Serializable {
        private CorridaPendenteJson[] pendentes;
        private String programadas;
        /**
         * This is named in camel case, unlike pendentes_ids in CorridasDisponiveisObj.
         */
        private int[] disponiveisIds;
        private String aviso_credito;

        public CorridaPendenteJson[] getPendentes() {
            return pendentes;
        }

        public String getProgramadas() {
            return programadas;
        }

        public int[] getDisponiveisIds() {
            return disponiveisIds;
        }

        public String getAviso_credito() {
            return aviso_credito;
        }
    }

    public static class CorridaPendenteJson extends CorridaBaseJson {
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public CorridasPendentes getResponse() {
        return response;
    }
}
