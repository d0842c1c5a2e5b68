/*
 * Holds a websocket message: Gson fills type and name from the server JSON and keeps the content
 * as a raw tree until a caller asks for it as a class.
 */
package br.com.pelrenia.taxi.drivermachine.servico.core;

import br.com.pelrenia.taxi.drivermachine.util.CrashUtil;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

public class WSIncomingMessage {
    private JsonElement content;
    private String type;
    private String name;

    /**
     * Returns null when content is absent or has malformed JSON; the caller casts the result to
     * the class the enum names.
     */
    public Object getResponseAsObject(ClassMessageTypeEnum messageClass) {
        Object objResp = null;

        try {
            objResp = new Gson().fromJson(content, messageClass.getTypeClass());
        } catch (JsonSyntaxException e) {
            CrashUtil.logException(e);
        }

        return objResp;
    }

    public String getType() { return type; }

    public String getName() { return name; }

    public void setContent(JsonElement content) {
        this.content = content;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
