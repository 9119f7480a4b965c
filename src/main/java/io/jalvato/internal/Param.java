package io.jalvato.internal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Chainable payload builder. Values are converted when toJson runs, so a nested Param changed
 * after it was put is sent as it is then.
 */
public class Param implements JsonConvertible {

    private final Map<String, Object> values = new LinkedHashMap<>();

    /**
     * A null value is kept and sent as JSON null.
     */
    public Param put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    /**
     * A null value is left out.
     */
    public Param maybePut(String key, Object value) {
        return value == null ? this : put(key, value);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                json.put(entry.getKey(), convert(entry.getValue()));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("Value can't be sent as JSON.", e);
        }
        return json;
    }

    private static Object convert(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        } else if (value instanceof JsonConvertible) {
            return ((JsonConvertible) value).toJson();
        } else if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                array.put(convert(item));
            }
            return array;
        }
        return value;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
