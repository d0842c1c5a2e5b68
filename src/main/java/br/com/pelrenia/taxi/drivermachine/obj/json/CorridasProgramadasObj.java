/*
 * Carries the scheduled-rides request (user_id, taxista_id) and the answer read through
 * getResponse, which gives the scheduled rides and the ids of the available and pending ones.
 * CorridaProgramadaJson adds its own date, time and antecedencia to the shared ride fields, all
 * kept as Strings.
 */
package br.com.pelrenia.taxi.drivermachine.obj.json;

import br.com.pelrenia.taxi.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * The scheduled rides asked for (push token and driver id), and the answer with the tab counts.
 */
public class CorridasProgramadasObj extends DefaultObj {

    private String user_id;
    private String taxista_id;
    /**
     * This stays null until filled from outside, since there is no setter here.
     */
    private CorridasProgramadas response;

    public static class CorridasProgramadas implements Serializable {
        private CorridaProgramadaJson[] programadas;
        private int[] disponiveisIds;
        private int[] pendentesIds;

        public CorridaProgramadaJson[] getProgramadas() {
            return programadas;
        }

        public int[] getDisponiveisIds() {
            return disponiveisIds;
        }

        public int[] getPendentesIds() {
            return pendentesIds;
        }
    }

    public static class CorridaProgramadaJson extends CorridaBaseJson {
        /**
         * Date, time and antecedencia are plain Strings, and nothing here parses them or checks
         * their format.
         */
        private String data;
        private String hora;
        private String antecedencia;

        public String getData() {
            return data;
        }

        public String getHora() {
            return hora;
        }

        public String getAntecedencia() {
            return antecedencia;
        }
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public CorridasProgramadas getResponse() {
        return response;
    }
}
