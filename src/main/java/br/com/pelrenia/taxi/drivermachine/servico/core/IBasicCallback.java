/*
 * Callback invoked with no arguments; it extends BaseCallback.
 */
package br.com.pelrenia.taxi.drivermachine.servico.core;

public interface IBasicCallback extends BaseCallback {
    void callback();
}
