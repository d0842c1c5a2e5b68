/*
 * Callback with separate success and failure methods that take no arguments.
 */
package br.com.pelrenia.taxi.drivermachine.servico.core;

public interface ISuccessCallback extends BaseCallback {
    void onSuccess();
    void onFailure();
}
