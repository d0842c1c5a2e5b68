/*
 * Holds only the flow id from the answer, read through getId; nothing in this class sets it.
 */
package br.com.pelrenia.taxi.drivermachine.obj.json;

import br.com.pelrenia.taxi.drivermachine.obj.DefaultObj;

/**
 * The answer of a login flow request: the flow's id.
 */
public class ShadowLoginFlowObj extends DefaultObj {

    private String id;

    public String getId() {
        return id;
    }
}
