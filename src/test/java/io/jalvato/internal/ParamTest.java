/*
 * Checks how Param turns into JSON. put with null keeps the key as a JSON null, while maybePut
 * with null leaves the key out. A nested Param becomes an object, and a list becomes an array in
 * which Param items become objects and other items stay as given.
 */
package io.jalvato.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

public class ParamTest {

    @Test
    public void nullsNestingAndLists() throws Exception {
        JSONObject json = new Param()
                .put("carrier", null)
                .maybePut("user", null)
                .put("device", new Param().put("id", "u-1"))
                .put("products", Arrays.asList(new Param().put("price", 10), "plain"))
                .toJson();

        assertTrue(json.has("carrier"));
        assertTrue(json.isNull("carrier"));
        assertFalse(json.has("user"));
        assertEquals("u-1", json.getJSONObject("device").getString("id"));
        assertEquals(10, json.getJSONArray("products").getJSONObject(0).getInt("price"));
        assertEquals("plain", json.getJSONArray("products").getString(1));
    }
}
