/*
 * Holds only a message id; unlike the request objects it does not extend DefaultObj.
 */
package br.com.pelrenia.taxi.drivermachine.obj.json;

/**
 * A websocket callback message from the server; its id is acknowledged.
 */
public class WsAvailableRideObj {

    private String id;

    public String getId() {
        return id;
    }
}
