/*
 * Holds the two String codes, P and E, that a ride's tipo_operacao is compared with.
 */
package br.com.pelrenia.taxi.drivermachine.obj.json;

/**
 * The kinds of operation a ride can be.
 */
public class DetalhesCorridaJson {

    public static final String TIPO_OPERACAO_PASSAGEIRO = "P";
    public static final String TIPO_OPERACAO_ENTREGA = "E";
}
