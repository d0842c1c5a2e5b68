/*
 * Callback receiving an error message and a serializable result together.
 */
package br.com.pelrenia.taxi.drivermachine.servico.core;

import java.io.Serializable;

public interface ICallback extends BaseCallback {
	void callback(String error, Serializable resultado);
}
