/*
 * Input masks for Brazilian CPF, CNPJ, CEP and dates, where each '#' takes one digit; CEP takes
 * eight.
 */
package br.com.pelrenia.taxi.drivermachine.obj.enumerator;

/**
 * Input masks: each '#' takes a digit.
 */
public enum MaskEnum {
    CPF("###.###.###-##"),
    CNPJ("##.###.###/####-##"),
    CEP("#####-###"),
    DATA("##/##/####");

    private final String mask;

    MaskEnum(String mask) {
        this.mask = mask;
    }

    public String getMask() {
        return mask;
    }
}
