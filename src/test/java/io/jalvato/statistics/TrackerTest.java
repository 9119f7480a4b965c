/*
 * Checks what Tracker adds to the events it sends. A user email, user ID and location set on the
 * tracker appear in events sent afterwards but not in one sent before. The e-commerce events
 * become 9167 events whose products, list ID, query, cart ID, value and currency land in fixed
 * JSON fields.
 */
package io.jalvato.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.location.Location;

import io.jalvato.AppHarness;
import io.jalvato.JalvaTo;
import io.jalvato.ecommerce.AddedToCartEvent;
import io.jalvato.ecommerce.Product;
import io.jalvato.ecommerce.ProductDetailsViewEvent;
import io.jalvato.ecommerce.ProductListViewEvent;
import io.jalvato.ecommerce.SearchResultViewEvent;
import io.jalvato.statistics.events.LaunchEvent;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class TrackerTest extends AppHarness {

    @Test
    public void userDataIsAddedToLaterEvents() throws Exception {
        Tracker tracker = JalvaTo.getTracker();
        tracker.send(new LaunchEvent());
        // Captured before any user data is set, to show that the setters do not reach back to
        // events already sent.
        JSONObject before = awaitEvent(9162);
        assertFalse(before.has("user"));
        assertFalse(before.getJSONObject("device").has("location"));

        tracker.setUserEmail("kim@example.com");
        tracker.setUserId("user-1");
        Location location = new Location("gps");
        location.setLatitude(37.5);
        location.setLongitude(127.0);
        tracker.setLocationData(location);
        tracker.send(new LaunchEvent());

        // Index 1 is taken as the launch sent after the setters.
        await("second event", () -> events(9162).size() == 2);
        JSONObject after = events(9162).get(1);
        assertEquals("kim@example.com", after.getJSONObject("user").getString("externalUserEmail"));
        assertEquals("user-1", after.getJSONObject("user").getString("externalUserID"));
        // 37.5 is exact in binary, so a delta of 0 compares it exactly.
        assertEquals(37.5, after.getJSONObject("device").getJSONObject("location").getDouble("latitude"), 0);
    }

    @Test
    public void ecommerceEventsCarryProductsAndAttributes() throws Exception {
        Product shoe = new Product().setProductId("p-1").setName("Shoe").setPrice(59.9).setQuantity(2);
        Tracker tracker = JalvaTo.getTracker();
        tracker.send(new ProductDetailsViewEvent(shoe));
        tracker.send(new ProductListViewEvent("list-1", shoe));
        tracker.send(new SearchResultViewEvent("shoes", shoe));
        // setTotalValue goes to eventData.value and setCurrency to customAttributes.currency, not
        // to semanticAttributes.
        tracker.send(new AddedToCartEvent("cart-1", shoe).setTotalValue(119).setCurrency("KRW"));
        // a list given to an empty event is copied, so the event can still grow
        List<Product> given = Collections.singletonList(shoe);
        // These three events are never sent, so the count of goal events below stays at four.
        new AddedToCartEvent().addProduct(given).addProduct(shoe);
        new ProductListViewEvent().addProduct(given).addProduct(shoe);
        new SearchResultViewEvent().addProduct(given).addProduct(shoe);

        // Waits for exactly the four sent events and checks them in send order: viewed, list,
        // search, cart.
        await("goal events", () -> events(9167).size() == 4);
        List<JSONObject> goals = events(9167);
        JSONObject viewed = goals.get(0).getJSONObject("eventData");
        assertEquals("jalvato.ecommerce.product.viewed", viewed.getString("goalCategory"));
        // Products go under semanticAttributes.products, with the ID as productID.
        JSONObject product = viewed.getJSONObject("semanticAttributes").getJSONArray("products").getJSONObject(0);
        assertEquals("p-1", product.getString("productID"));
        assertEquals(2, product.getInt("quantity"));
        assertEquals("list-1", goals.get(1).getJSONObject("eventData")
                .getJSONObject("semanticAttributes").getString("productListID"));
        assertEquals("shoes", goals.get(2).getJSONObject("eventData")
                .getJSONObject("semanticAttributes").getString("query"));

        JSONObject cart = goals.get(3).getJSONObject("eventData");
        assertEquals("cart-1", cart.getJSONObject("semanticAttributes").getString("cartID"));
        assertEquals(119, cart.getInt("value"));
        assertEquals("KRW", cart.getJSONObject("customAttributes").getString("currency"));
    }
}
