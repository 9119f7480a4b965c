/*
 * Builds a goal event recording a viewed product list, holding an optional list ID and the
 * products shown. Constructors copy products into a private mutable list, and addProduct and
 * setListId grow or change it in chained calls. getSemanticAttributes reports both when the base
 * GoalEvent asks.
 */
package io.jalvato.ecommerce;

import android.support.annotation.NonNull;

import io.jalvato.internal.Param;
import io.jalvato.statistics.events.GoalEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProductListViewEvent extends GoalEvent {
    private List<Product> products = new ArrayList<>();
    private String listId;

    public ProductListViewEvent(String listId, @NonNull List<Product> products) {
        super("jalvato.ecommerce.productList.viewed");

        this.listId = listId;
        this.products.addAll(products);
    }

    public ProductListViewEvent(String listId, Product product) {
        // The immutable singletonList is copied by the main constructor, so addProduct works on
        // events built here.
        this(listId, Collections.singletonList(product));
    }

    public ProductListViewEvent() {
        // The list ID starts as null and the products empty, to be filled by setListId and
        // addProduct.
        this(null, Collections.<Product>emptyList());
    }

    public ProductListViewEvent addProduct(Product product){
        products.add(product);
        return this;
    }

    /**
     * With no products yet, a copy of the given list is kept. Otherwise its items are appended
     * in order.
     */
    public ProductListViewEvent addProduct(List<Product> products){
        if (this.products.size() <= 0) {
            this.products = new ArrayList<Product>(products);
        } else {
            for(Product product:products){
                this.products.add(product);
            }
        }
        return this;
    }

    public ProductListViewEvent setListId(String listId) {
        this.listId = listId;
        return this;
    }

    @Override
    protected Param getSemanticAttributes() {
        return new Param().maybePut("productListID", listId)
            .put("products", products);
    }
}
