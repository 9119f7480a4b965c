/*
 * Builds a goal event recording products added to a cart, with an optional cart ID. Constructors
 * and chained setters fill the product list and cart ID. Total value and currency go to the base
 * GoalEvent. getSemanticAttributes turns the two local fields into a Param when the base class
 * asks for them.
 */
package io.jalvato.ecommerce;

import android.support.annotation.NonNull;

import io.jalvato.internal.Param;
import io.jalvato.statistics.events.GoalEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddedToCartEvent extends GoalEvent {
    private List<Product> products = new ArrayList<Product>();
    private String cartId;


    public AddedToCartEvent(String cartId, @NonNull List<Product> products){
        super("jalvato.ecommerce.product.addedToCart");

        this.cartId = cartId;
        // addAll copies the items into this event's own list, so later changes to the caller's
        // list do not show up here; a null list throws.
        this.products.addAll(products);
    }

    public AddedToCartEvent(String cartId, Product product){
        // singletonList is immutable, but its item is copied into the mutable list, so addProduct
        // still works afterwards.
        this(cartId, Collections.singletonList(product));
    }

    public AddedToCartEvent() {
        this(null, Collections.<Product>emptyList());
    }

    public AddedToCartEvent addProduct(Product product){
        products.add(product);
        return this;
    }

    /**
     * With no products yet, a copy of the given list replaces the internal one. Otherwise its
     * items are appended in order.
     */
    public AddedToCartEvent addProduct(List<Product> products){
        if (this.products.size() <= 0) {
            this.products = new ArrayList<Product>(products);
        } else {
            for(Product productItem:products){
                this.products.add(productItem);
            }
        }
        return this;
    }

    public AddedToCartEvent setCartId(String cartId) {
        this.cartId = cartId;
        return this;
    }

    public AddedToCartEvent setTotalValue(int value){
        super.setValue(value);
        return this;
    }

    public AddedToCartEvent setCurrency(String currency){
        super.setCustomAttribute("currency", currency);
        return this;
    }

    @Override
    protected Param getSemanticAttributes() {
        return new Param()
            .maybePut("cartID", cartId)
            .put("products", products);
    }
}
