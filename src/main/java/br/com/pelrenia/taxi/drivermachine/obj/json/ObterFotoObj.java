/*
 * Holds a picture request, with user_id and the picture's id, and the bytes that come back. Unlike
 * the other requests, it does not extend DefaultObj, and it has a getter and a setter for every
 * field.
 */
package br.com.pelrenia.taxi.drivermachine.obj.json;

import java.io.Serializable;

/**
 * The request for a picture kept on the server, by its id, and the picture's bytes.
 */
public class ObterFotoObj implements Serializable {

    private String user_id;
    private String id;
    private byte[] imageBytes;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public byte[] getImageBytes() {
        return imageBytes;
    }

    public void setImageBytes(byte[] imageBytes) {
        this.imageBytes = imageBytes;
    }
}
