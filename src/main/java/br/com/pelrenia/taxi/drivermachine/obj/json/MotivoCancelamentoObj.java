/*
 * Only a holder for MotivoCancelamentoJson, the reason type that the server's list is read into;
 * the outer class has no fields of its own.
 */
package br.com.pelrenia.taxi.drivermachine.obj.json;

import java.io.Serializable;

/**
 * Cancellation reasons, as the server sends them.
 */
public class MotivoCancelamentoObj {

    public static class MotivoCancelamentoJson implements Serializable {
        private String id;
        private String motivo;
        // 'R' marks a reason allowed only near the pickup (cancel by proximity).
        private char condicaoCancelamento;

        public String getId() {
            return id;
        }

        public String getMotivo() {
            return motivo;
        }

        public char getCondicaoCancelamento() {
            return condicaoCancelamento;
        }
    }
}
