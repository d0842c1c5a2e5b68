/*
 * Interface for a screen receiving ride-request push payloads.
 */
package br.com.pelrenia.taxi.drivermachine.obj.GCM;

/**
 * A screen told of each ride request that a push brings.
 */
public interface ISolicitacaoReceiver {
    boolean notificationCallback(Object notificationData);
}
