/*
 * Maps sex to the single letter the server uses, both for JSON and for lookup by letter.
 */
package br.com.pelrenia.taxi.drivermachine.obj.enumerator;

import com.google.gson.annotations.SerializedName;

/**
 * Sex as the server writes it: one letter.
 */
public enum SexoEnum {
    /**
     * The SerializedName letters are what Gson reads and writes in JSON, in place of the constant
     * names.
     */
    @SerializedName("M") MASCULINO("M"),
    @SerializedName("F") FEMININO("F");

    private final String data;

    SexoEnum(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    /**
     * The sex whose letter is the one given; null for any other.
     */
    public static SexoEnum valueOf(char letra) {
        // The lookup is case-sensitive: 'M' gives MASCULINO, while 'm' or any other character
        // gives null.
        for (SexoEnum sexo : values()) {
            if (sexo.data.charAt(0) == letra) {
                return sexo;
            }
        }
        return null;
    }
}
