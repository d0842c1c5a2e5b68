/*
 * Generic callback that hands over one typed result value.
 */
package br.com.pelrenia.taxi.drivermachine.servico.core;

public interface ISimpleCallback<T> extends BaseCallback {
    void callback(T result);
}
