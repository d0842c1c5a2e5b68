/*
 * Interface for a screen receiving position answers and push payloads.
 */
package br.com.pelrenia.taxi.drivermachine.obj.GCM;

/**
 * A screen told of each position answer (support point, queue, area).
 */
public interface IPontoApoioReceiver {
    boolean notificationCallback(Object notificationData);
}
