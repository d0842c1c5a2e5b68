/*
 * ICallback plus onIncompletePost, which receives a Throwable.
 */
package br.com.pelrenia.taxi.drivermachine.servico.core;

public interface ICallbackIncompletePost extends ICallback {
    void onIncompletePost(Throwable throwable);
}
