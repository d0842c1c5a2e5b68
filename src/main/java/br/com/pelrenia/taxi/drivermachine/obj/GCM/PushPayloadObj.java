/*
 * Holds the data of a push message, so PushObjFactory can tell its kind from the type string.
 */
package br.com.pelrenia.taxi.drivermachine.obj.GCM;

import java.io.Serializable;

/**
 * The data of a push message: its type tells what happened.
 */
public class PushPayloadObj implements Serializable {

    private String tipo;

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }
}
