/*
 * Interface for a screen receiving driver status change push payloads.
 */
package br.com.pelrenia.taxi.drivermachine.obj.GCM;

/**
 * A screen told of each change of the driver's status that a push brings.
 */
public interface IStatusChangeReceiver {
    boolean notificationCallback(Object notificationData);
}
