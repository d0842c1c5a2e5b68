package br.com.pelrenia.taxi.drivermachine.servico.core;

/**
 * Marker of every callback handed to a service or screen.
 */
public interface BaseCallback {
}
