/*
 * Maps the server's code for how the driver is bound to the vehicle ("P" or "A") to a readable
 * label.
 */
package br.com.pelrenia.taxi.drivermachine.obj.enumerator;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.R;

/**
 * How the driver is bound to the vehicle, by the server's code.
 */
public enum VinculoEnum {
    PROPRIETARIO("P", R.string.vinculo_proprietario),
    AUXILIAR("A", R.string.vinculo_auxiliar);

    private final String codigo;
    private final int descricao;

    VinculoEnum(String codigo, int descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * The label of the code; null for an unknown one.
     */
    public static String getDescription(Context ctx, String codigo) {
        for (VinculoEnum vinculo : values()) {
            // Equals is called on the constant's code, so a null code just finds no match and
            // gives null.
            if (vinculo.codigo.equals(codigo)) {
                return ctx.getString(vinculo.descricao);
            }
        }
        return null;
    }
}
