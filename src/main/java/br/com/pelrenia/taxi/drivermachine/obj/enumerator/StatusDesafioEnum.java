/*
 * Challenge statuses; getStatus returns the constant's own name, for example "ATIVO".
 */
package br.com.pelrenia.taxi.drivermachine.obj.enumerator;

/**
 * A challenge's statuses, as the server writes them.
 */
public enum StatusDesafioEnum {
    DISPONIVEL, ATIVO, PAUSADO, PROGRAMADO, FINALIZADO, INATIVO, CANCELADO;

    public String getStatus() {
        return name();
    }
}
