/*
 * Gson deserializer that turns a JSON object into a HashMap keyed by its member names. Each value
 * is deserialized through the context as the class given to the constructor.
 */
package br.com.pelrenia.taxi.drivermachine.servico.core;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class HashMapJsonAdapter <T> implements JsonDeserializer<HashMap<String, T>> {

    private final Class<T> tClass;

    public HashMapJsonAdapter(Class<T> tClass) {
        this.tClass = tClass;
    }

    @Override
    public HashMap<String, T> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {

        if (json.isJsonObject()) {
            HashMap<String, T> map = new HashMap<>();

            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), context.deserialize(entry.getValue(), tClass));
            }

            return map;
        }

        // Arrays, primitives and JSON null give null, not an empty map.
        return null;
    }
}
