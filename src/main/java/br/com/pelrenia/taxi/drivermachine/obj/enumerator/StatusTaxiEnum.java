/*
 * Maps the driver status letters the server uses (L, O, I) to readable texts, and falls back to
 * the raw value when a letter is unknown.
 */
package br.com.pelrenia.taxi.drivermachine.obj.enumerator;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.R;

/**
 * The driver's statuses, as the server writes them, with their readable texts.
 */
public enum StatusTaxiEnum {
    LIVRE("L", R.string.statusLivre),
    OCUPADO("O", R.string.statusOcupado),
    INDISPONIVEL("I", R.string.statusIndisponivel);

    private final String data;
    private final int texto;

    StatusTaxiEnum(String data, int texto) {
        this.data = data;
        this.texto = texto;
    }

    /**
     * The text of the status, or the status itself when it is not one of these.
     */
    public static String getText(String status, Context ctx) {
        for (StatusTaxiEnum item : values()) {
            // Because equals is called on the constant's letter, a null status does not throw: it
            // falls through and null is returned. "L" gives the statusLivre text, and "X" gives
            // "X".
            if (item.data.equals(status)) {
                return ctx.getString(item.texto);
            }
        }
        return status;
    }

    public String getData() {
        return data;
    }
}
