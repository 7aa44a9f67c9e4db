/*
 * Sends cart item updates through separate CartService instances, tracks the ones still running in
 * a set, and fetches the current cart once that set empties, passing it to the stored callback.
 * Each call to updateAndGetCartItem replaces the callback, so only the latest caller hears the
 * result. An update counts as finished whether it succeeded or failed. stop() clears the callback
 * so that a later fetch result is dropped.
 */
package com.pellenia.pellenia.network.checkout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.models.checkout.network.Cart;
import com.pellenia.pellenia.models.checkout.network.SimpleCartItem;
import com.pellenia.pellenia.network.ServiceCallback;
import com.pellenia.pellenia.network.ServiceErrorType;

import java.util.HashSet;
import java.util.Set;

/**
 * Sends cart item updates and, once every pending update has finished (successfully or not),
 * fetches the latest cart and delivers it to the registered callback.
 */
public class CartServiceUpdater {
    /**
     * Holds the CartService of each update still in flight; a cart fetch starts only when this set
     * becomes empty.
     */
    private final Set<CartService> updaters = new HashSet<CartService>(64);

    private final Context context;
    private final String baseUrl;

    /**
     * Shared by all pending updates, replaced on every update call and cleared by stop(), so it is
     * null-checked before use.
     */
    private ServiceCallback<Cart> serviceCallback;
    
    public CartServiceUpdater(@NonNull final Context context, @NonNull final String baseUrl) {
        this.context = context;
        this.baseUrl = baseUrl;
    }

    public void updateAndGetCartItem(@NonNull final SimpleCartItem simpleCartItem,
                                     @Nullable final String catalogTokenId,
                                     @Nullable final String couponCode,
                                     ServiceCallback<Cart> serviceCallback) {
        // If three updates are started before any finishes, the third caller's callback receives
        // the single cart fetched after all three are done.
        this.serviceCallback = serviceCallback;
        final CartService cartService = new CartService(context, baseUrl);
        // Registered before the request is sent, so the set stays non-empty while this update is
        // pending.
        updaters.add(cartService);
        cartService.updateCartItem(simpleCartItem, new ServiceCallback<Void>() {
            @Override
            public void onSuccess(Void object) {
                onUpdateFinished(cartService, simpleCartItem.getXid(), catalogTokenId, couponCode);
            }

            // Failure is handled the same as success: the update leaves the pending set, so a
            // failed request cannot hold back the final fetch.
            @Override
            public void onFailure(@NonNull ServiceErrorType type, String message) {
                onUpdateFinished(cartService, simpleCartItem.getXid(), catalogTokenId, couponCode);
            }
        });
    }
    
    private void onUpdateFinished(@NonNull CartService cartService,
                                  @NonNull String productXid,
                                  @Nullable String catalogTokenId,
                                  @Nullable String couponCode) {
        // Must run before the size check in getModelIfNeeded, or the set would never become empty.
        updaters.remove(cartService);
        getModelIfNeeded(productXid, catalogTokenId, couponCode);
    }

    private void getModelIfNeeded(@NonNull String productXid,
                                  @Nullable String catalogTokenId,
                                  @Nullable String couponCode) {
        // if all the updates finished, then do get the latest version of the model
        if (updaters.size() == 0) {
            doGetModel(productXid, catalogTokenId, couponCode);
        }
    }

    private void doGetModel(@NonNull String productXid,
                            @Nullable String catalogTokenId,
                            @Nullable String couponCode) {
        // Uses the product id, token and coupon of whichever update finished last.
        final CartService cartService = new CartService(context, baseUrl);
        cartService.getCart(productXid, catalogTokenId, couponCode, new ServiceCallback<Cart>() {
            @Override
            public void onSuccess(Cart cart) {
                if (serviceCallback != null) {
                    serviceCallback.onSuccess(cart);
                }
            }

            @Override
            public void onFailure(@NonNull ServiceErrorType type, String message) {
                if (serviceCallback != null) {
                    serviceCallback.onFailure(type, message);
                }
            }
        });
    }

    /**
     * Only detaches the callback; requests already sent still complete, and their results are
     * discarded.
     */
    public void stop() {
        serviceCallback = null;
    }
}
