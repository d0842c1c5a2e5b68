/*
 * Error and serializable result, plus a boolean named resultImageErro.
 */
package br.com.pelrenia.taxi.drivermachine.servico.core;

import java.io.Serializable;

public interface ICallback2 extends BaseCallback {
    void callback(String error, Serializable resultado, boolean resultImageErro);
}
