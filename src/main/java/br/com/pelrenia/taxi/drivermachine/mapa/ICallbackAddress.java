/*
 * Callback that receives one address look-up result, possibly null.
 */
package br.com.pelrenia.taxi.drivermachine.mapa;

import br.com.pelrenia.taxi.drivermachine.obj.telas.EnderecoObj;

/**
 * Result of an address look-up: null when nothing was found.
 */
public interface ICallbackAddress {
    void callback(EnderecoObj endereco);
}
