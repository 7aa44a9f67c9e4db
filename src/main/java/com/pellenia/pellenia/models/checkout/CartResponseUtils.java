/*
 * Chooses the warranty to attach to the cart of an init-cart response. updateWarranty takes the
 * first cart item's product id, and findProductWarranty picks the response's warranty group whose
 * xid matches that id. getWarranty then either uses Warranty.factoryInstance() when no warranty id
 * is requested or looks the id up in that group. The result, which may be null, is written back
 * into the response's cart.
 */
package com.pellenia.pellenia.models.checkout;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.models.checkout.network.CartItem;
import com.pellenia.pellenia.models.checkout.network.ProductWarranty;
import com.pellenia.pellenia.models.checkout.network.Warranty;
import com.pellenia.pellenia.network.checkout.CartService;
import com.pellenia.pellenia.utils.CollectionUtils;
import com.pellenia.pellenia.utils.StringUtils;

import java.util.List;

public class CartResponseUtils {

    public static void updateWarranty(@NonNull CartService.InitCartResponse response, @Nullable String warrantyId) {
        List<CartItem> items = response.getCart().getItems();
        // Only the first item is considered. With no items, an empty product id or no product
        // warranties, the cart's warranty is left unchanged rather than cleared.
        if (CollectionUtils.isNotEmpty(items)) {
            String productId = items.get(0).getProductId();

            if (StringUtils.isNotEmpty(productId) && CollectionUtils.isNotEmpty(response.getProductWarranties())) {
                Warranty warranty = getWarranty(response, warrantyId, productId);
                response.getCart().setWarranty(warranty);
            }
        }
    }

    @Nullable
    private static Warranty getWarranty(CartService.InitCartResponse response, String warrantyId, String productId) {
        ProductWarranty productWarranty = findProductWarranty(response, productId);

        Warranty warranty = null;
        // A missing group, or a group with no warranties, yields null, and updateWarranty then
        // sets that null on the cart.
        if (productWarranty != null && CollectionUtils.isNotEmpty(productWarranty.getWarranties())) {
            if (warrantyId == null) {
                warranty = Warranty.factoryInstance();
            } else {
                // An id that matches no warranty also yields null. Ids are compared ignoring case,
                // so "W1" matches "w1".
                warranty = findWarranty(warrantyId, productWarranty);
            }
        }
        return warranty;
    }

    @Nullable
    private static Warranty findWarranty(final String warrantyId, ProductWarranty productWarranty) {
        return CollectionUtils.findFirstThatMatches(productWarranty.getWarranties(), new CollectionUtils.Finder<Warranty>() {
            @Override
            public boolean find(Warranty element) {
                return warrantyId.equalsIgnoreCase(element.getWarrantyId());
            }
        });
    }

    @Nullable
    private static ProductWarranty findProductWarranty(CartService.InitCartResponse response, final String productId) {
        return CollectionUtils.findFirstThatMatches(response.getProductWarranties(), new CollectionUtils.Finder<ProductWarranty>() {
            @Override
            public boolean find(ProductWarranty element) {
                return productId.equalsIgnoreCase(element.getXid());
            }
        });
    }

}
