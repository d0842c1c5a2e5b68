/*
 * Only sends the challenge id, which is boxed and so stays null unless setId is called.
 */
package br.com.pelrenia.taxi.drivermachine.obj.json;

import br.com.pelrenia.taxi.drivermachine.obj.DefaultObj;

/**
 * Joining a challenge: the challenge's id; the server pauses the one that was active.
 */
public class ParticiparDesafioObj extends DefaultObj {

    private Integer id;

    public void setId(Integer id) {
        this.id = id;
    }
}
