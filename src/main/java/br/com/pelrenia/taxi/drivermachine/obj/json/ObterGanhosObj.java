/*
 * Sends taxista_id and user_id and reads the earnings balance back through getResponse.
 */
package br.com.pelrenia.taxi.drivermachine.obj.json;

import br.com.pelrenia.taxi.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * The driver asked about, and the balance of the driver's earnings.
 */
public class ObterGanhosObj extends DefaultObj {

    private String taxista_id;
    private String user_id;
    private Response response;

    public static class Response implements Serializable {
        /**
         * This is a primitive double, so a missing balance reads as 0.0 and looks like a zero
         * balance, unlike the boxed saldoGanhos in EstatisticasObj.
         */
        private double saldoGanhos;

        public double getSaldoGanhos() {
            return saldoGanhos;
        }
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public Response getResponse() {
        return response;
    }
}
