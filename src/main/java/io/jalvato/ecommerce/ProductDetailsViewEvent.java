/*
 * Builds a goal event recording that product details were viewed. The constructors copy the given
 * products into a private list, which getSemanticAttributes reports under "products" and which
 * nothing here changes afterwards.
 */
package io.jalvato.ecommerce;

import android.support.annotation.NonNull;

import io.jalvato.internal.Param;
import io.jalvato.statistics.events.GoalEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProductDetailsViewEvent extends GoalEvent {
    private List<Product> products = new ArrayList<>();

    public ProductDetailsViewEvent(@NonNull List<Product> products){
        super("jalvato.ecommerce.product.viewed");

        this.products.addAll(products);
    }

    public ProductDetailsViewEvent(Product product){
        this(Collections.singletonList(product));
    }

    public ProductDetailsViewEvent() {
        this(Collections.<Product>emptyList());
    }


    @Override
    protected Param getSemanticAttributes() {
        return new Param()
            .put("products", products);
    }
}
