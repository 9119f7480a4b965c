package io.jalvato.internal;

import org.json.JSONObject;

/**
 * Anything that can be sent as a JSON object.
 */
public interface JsonConvertible {
    JSONObject toJson();
}
