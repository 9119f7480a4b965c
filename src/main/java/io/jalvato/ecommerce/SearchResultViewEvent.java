/*
 * Builds a goal event recording a viewed page of search results, holding an optional query and the
 * products shown. Constructors copy products into a private mutable list, and addProduct and
 * setQuery grow or change it in chained calls. getSemanticAttributes reports both when the base
 * GoalEvent asks.
 */
package io.jalvato.ecommerce;

import android.support.annotation.NonNull;

import io.jalvato.internal.Param;
import io.jalvato.statistics.events.GoalEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchResultViewEvent extends GoalEvent {
    private List<Product> products = new ArrayList<>();
    private String query;

    public SearchResultViewEvent(String query, @NonNull List<Product> products) {
        super("jalvato.ecommerce.searchResults.viewed");

        this.query = query;
        this.products.addAll(products);
    }

    public SearchResultViewEvent(String query, Product product) {
        // The immutable singletonList is copied by the main constructor, so addProduct works on
        // events built here.
        this(query, Collections.singletonList(product));
    }

    public SearchResultViewEvent() {
        // The query starts as null and the products empty, to be filled by setQuery and
        // addProduct.
        this(null, Collections.<Product>emptyList());
    }

    public SearchResultViewEvent addProduct(Product product){
        products.add(product);
        return this;
    }

    /**
     * With no products yet, a copy of the given list is kept. Otherwise its items are appended
     * in order.
     */
    public SearchResultViewEvent addProduct(List<Product> products){
        if (this.products.size() <= 0) {
            this.products = new ArrayList<Product>(products);
        } else {
            for(Product product:products){
                this.products.add(product);
            }
        }
        return this;
    }

    public SearchResultViewEvent setQuery(String query) {
        this.query = query;
        return this;
    }

    @Override
    protected Param getSemanticAttributes() {
        return new Param()
            .maybePut("query", query)
            .put("products", products);
    }
}
