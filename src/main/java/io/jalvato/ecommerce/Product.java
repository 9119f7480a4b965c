/*
 * Builds one product with chained setters and turns it into a JSON object keyed productID, name,
 * price and quantity. An unset ID or name is sent as JSON null, because Param.put keeps nulls, and
 * an unset price is sent as 0.
 */
package io.jalvato.ecommerce;

import io.jalvato.internal.JsonConvertible;
import io.jalvato.internal.Param;

import org.json.JSONObject;

/**
 * One product in an e-commerce event.
 */
public class Product implements JsonConvertible {
    private String productId;
    private String name;
    private double price;
    /**
     * Starts at 1, so a product built without setQuantity counts as one item.
     */
    private int quantity = 1;

    public Product setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public Product setName(String name) {
        this.name = name;
        return this;
    }

    public Product setPrice(double price) {
        this.price = price;
        return this;
    }

    public Product setQuantity(int quantity) {
        this.quantity = quantity;
        return this;
    }

    @Override
    public JSONObject toJson() {
        return new Param()
                .put("productID", productId)
                .put("name", name)
                .put("price", price)
                .put("quantity", quantity)
                .toJson();
    }
}
