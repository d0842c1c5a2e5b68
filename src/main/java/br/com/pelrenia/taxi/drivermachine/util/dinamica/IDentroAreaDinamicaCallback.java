/*
 * A one-method listener; each call carries the inside-or-outside result as a boolean.
 */
package br.com.pelrenia.taxi.drivermachine.util.dinamica;

/**
 * Told whether the driver is inside a dynamic area.
 */
public interface IDentroAreaDinamicaCallback {

    void onDentroArea(boolean dentro);
}
