/*
 * Interface for a screen notified when network connectivity changes.
 */
package br.com.pelrenia.taxi.drivermachine.obj.GCM;

/**
 * A screen told when the device goes online or offline.
 */
public interface INetworkStatusChangeReceiver {
    void networkStatusChangeCallback(Boolean isConnected);
}
