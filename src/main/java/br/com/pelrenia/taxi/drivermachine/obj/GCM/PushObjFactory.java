/*
 * Sorts push payloads by their type string; for now it only tells whether a push is a credit
 * operation.
 */
package br.com.pelrenia.taxi.drivermachine.obj.GCM;

/**
 * Tells the kinds of push payload apart.
 */
public class PushObjFactory {

    public static final String TIPO_MCH_PAY_OPERACAO_CREDITO = "MCH_PAY_OPERACAO_CREDITO";

    /**
     * Whether the push announces a credit operation, which changes the driver's credit balance.
     */
    public static boolean isMchPayOperacaoCredito(PushPayloadObj payload) {
        // Calling equals on the constant means a payload with a null type gives false instead of
        // throwing.
        return TIPO_MCH_PAY_OPERACAO_CREDITO.equals(payload.getTipo());
    }
}
