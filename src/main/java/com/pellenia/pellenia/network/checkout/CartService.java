/*
 * Wraps the backend's cart and checkout REST endpoints in callback-based methods, using a Retrofit
 * interface created through AbstractService together with a cookie repository that this class also
 * clears. Most public methods pass straight through to one endpoint, wrapping the caller's
 * callback with createCancellableCallback. The multi-step flows chain requests inside callbacks:
 * initiateCart deletes the cart, posts a single item, fetches the cart and then fetches the
 * warranties. restoreCart starts at the cart fetch and rejects a cart with no items, and both
 * flows end by delivering an InitCartResponse. Payment-method lists can be filtered against
 * excluded card names from checkout settings before they are delivered.
 */
package com.pellenia.pellenia.network.checkout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.models.checkout.network.CardAndPaymentMethods;
import com.pellenia.pellenia.models.checkout.network.Cart;
import com.pellenia.pellenia.models.checkout.network.Fulfillment;
import com.pellenia.pellenia.models.checkout.network.FulfillmentType;
import com.pellenia.pellenia.models.checkout.network.Payment;
import com.pellenia.pellenia.models.checkout.network.PaymentError;
import com.pellenia.pellenia.models.checkout.network.PaymentSuccess;
import com.pellenia.pellenia.models.checkout.network.ProductWarranty;
import com.pellenia.pellenia.models.checkout.network.ProviderErrorMsg;
import com.pellenia.pellenia.models.checkout.network.RiskAnswerContainer;
import com.pellenia.pellenia.models.checkout.network.RiskQuestionContainer;
import com.pellenia.pellenia.models.checkout.network.SimpleCartItem;
import com.pellenia.pellenia.models.checkout.network.Warranty;
import com.pellenia.pellenia.models.settings.PaymentCheckoutSettings;
import com.pellenia.pellenia.network.AbstractService;
import com.pellenia.pellenia.network.PaymentCallback;
import com.pellenia.pellenia.network.ServiceCallback;
import com.pellenia.pellenia.network.ServiceErrorType;
import com.pellenia.pellenia.network.ServiceWithErrorCallback;
import com.pellenia.pellenia.repository.CookiesRepository;
import com.pellenia.pellenia.utils.CollectionUtils;
import com.pellenia.pellenia.utils.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public class CartService extends AbstractService {

    /**
     * Used only to build the payment callback in postPayment.
     */
    private final Context context;
    /**
     * The same repository instance is handed to createService and emptied by clearCart.
     */
    private final CookiesRepository mCookiesRepository;
    /**
     * Retrofit implementation of CartServiceApi, bound to the base URL given to the constructor.
     */
    private final CartServiceApi mCartServiceApi;

    public CartService(@NonNull Context context,
                       @NonNull String baseServiceUrl) {
        this.context = context;
        this.mCookiesRepository = new CookiesRepository(context);
        this.mCartServiceApi = createService(CartServiceApi.class, baseServiceUrl, mCookiesRepository);
    }

    /**
     * Posts the item to the path built from its own xid, so the path and the body always name the
     * same product.
     */
    public void updateCartItem(@NonNull SimpleCartItem simpleCartItem, ServiceCallback<Void> serviceCallback) {
        mCartServiceApi.updateCartItem(simpleCartItem.getXid(), simpleCartItem, createCancellableCallback(serviceCallback));
    }

    /**
     * Only the coupon is sent to the server; productXid and catalogId are applied locally to the
     * returned cart through setCatalogIdForXid before the caller sees it. Failures are forwarded
     * unchanged.
     */
    public void getCart(@NonNull final String productXid, @Nullable final String catalogId,
                        @Nullable String coupon, final ServiceCallback<Cart> serviceCallback) {
        mCartServiceApi.getCart(coupon, createCancellableCallback(new ServiceCallback<Cart>() {
            @Override
            public void onSuccess(Cart cart) {
                cart.setCatalogIdForXid(productXid, catalogId);
                serviceCallback.onSuccess(cart);
            }

            @Override
            public void onFailure(@NonNull ServiceErrorType type, String errorObject) {
                serviceCallback.onFailure(type, errorObject);
            }
        }));
    }

    /**
     * Private because warranties are only fetched as the second step of getFullResponse.
     */
    private void getWarranties(ServiceCallback<List<ProductWarranty>> serviceCallback) {
        mCartServiceApi.getWarranties(createCancellableCallback(serviceCallback));
    }

    /**
     * Cookies are removed right after the DELETE is issued, regardless of whether that request
     * later succeeds or fails.
     */
    private void clearCart(ServiceCallback<Void> serviceCallback) {
        mCartServiceApi.clearCart(createCancellableCallback(serviceCallback));

        mCookiesRepository.removeCookies();
    }

    /**
     * Starts a fresh cart for a single product: the three requests run strictly one after another,
     * each launched from the previous one's success, and the first failure ends the chain with
     * that error. restore is false here, so a cart that comes back empty is still delivered.
     */
    public void initiateCart(@NonNull final String productXid, int productCount, @Nullable final String productCatalogId,
                             @Nullable final String couponId, final ServiceCallback<InitCartResponse> serviceCallback) {
        clearCart(new ServiceCallback<Void>() {
            @Override
            public void onSuccess(Void object) {
                updateCartItem(new SimpleCartItem(productXid, productCount, null), new ServiceCallback<Void>() {
                    @Override
                    public void onSuccess(Void object) {
                        getFullResponse(productXid, productCatalogId, couponId, serviceCallback, false);
                    }

                    @Override
                    public void onFailure(@NonNull ServiceErrorType type, String message) {
                        safeOnFailureServiceCallback(type, message, serviceCallback);
                    }
                });
            }

            @Override
            public void onFailure(@NonNull ServiceErrorType type, String message) {
                safeOnFailureServiceCallback(type, message, serviceCallback);
            }
        });
    }

    /**
     * Resumes an existing server-side cart without clearing it or adding items; because restore is
     * true, a cart with no items is reported as an UNKNOWN failure instead of a response.
     */
    public void restoreCart(@NonNull String productXid, @Nullable String productCatalogId, @Nullable String couponId,
                            ServiceCallback<InitCartResponse> serviceCallback) {
        getFullResponse(productXid, productCatalogId, couponId, serviceCallback, true);
    }

    /**
     * Shared tail of initiateCart and restoreCart: it fetches the cart, optionally rejects it when
     * empty, then fetches the warranties and delivers both together, so a warranty failure fails
     * the whole call even when the cart loaded.
     */
    private void getFullResponse(@NonNull final String productXid, @Nullable final String catalogId,
                                 @Nullable final String couponId, final ServiceCallback<InitCartResponse> serviceCallback,
                                 final boolean restore) {
        getCart(productXid, catalogId, couponId, new ServiceCallback<Cart>() {
            @Override
            public void onSuccess(final Cart cart) {
                // Only the restore path checks for items; a null or empty list means there is
                // nothing to resume, and the failure message names the cart through its toString.
                if (restore && CollectionUtils.isNullOrEmpty(cart.getItems())) {
                    safeOnFailureServiceCallback(ServiceErrorType.UNKNOWN,
                                                 cart.toString() + " has empty items list.", serviceCallback);
                } else {
                    getWarranties(new ServiceCallback<List<ProductWarranty>>() {
                        @Override
                        public void onSuccess(List<ProductWarranty> warranties) {
                            final InitCartResponse initCartResponse = new InitCartResponse(cart, warranties);

                            safeOnSuccessServiceCallback(initCartResponse, serviceCallback);
                        }

                        @Override
                        public void onFailure(@NonNull ServiceErrorType type, String message) {
                            safeOnFailureServiceCallback(type, message, serviceCallback);
                        }
                    });
                }
            }

            @Override
            public void onFailure(@NonNull ServiceErrorType type, String message) {
                safeOnFailureServiceCallback(type, message, serviceCallback);
            }
        });
    }

    /**
     * Sends the city and the optional coordinates as query parameters to the fulfillment endpoint.
     */
    public void getFulfillment(@NonNull String cityId, @Nullable Double latitude, @Nullable Double longitude,
                               ServiceCallback<Fulfillment> serviceCallback) {
        mCartServiceApi.getFulfillment(cityId, latitude, longitude, createCancellableCallback(serviceCallback));
    }

    /**
     * Pickup has no shipping, so the cost is sent as zero together with the PICKUP fulfillment
     * type.
     */
    public void getPickupCardAndPaymentMethods(@Nullable final String coupon,
                                               @Nullable final PaymentCheckoutSettings settings,
                                               ServiceCallback<List<CardAndPaymentMethods>> serviceCallback) {
        getCardAndPaymentMethods(coupon, BigDecimal.ZERO, FulfillmentType.PICKUP.toString(), settings, serviceCallback);
    }

    /**
     * Shipping passes the caller's cost, which may be null, together with the SHIPPING fulfillment
     * type.
     */
    public void getShippingCardAndPaymentMethods(@Nullable String coupon, @Nullable BigDecimal shippingCost,
                                                 @Nullable PaymentCheckoutSettings settings,
                                                 ServiceCallback<List<CardAndPaymentMethods>> serviceCallback) {
        getCardAndPaymentMethods(coupon, shippingCost, FulfillmentType.SHIPPING.toString(), settings, serviceCallback);
    }

    private void getCardAndPaymentMethods(@Nullable String coupon, @Nullable BigDecimal shippingCost,
                                          @NonNull String fulfillmentType,
                                          @Nullable final PaymentCheckoutSettings settings,
                                          final ServiceCallback<List<CardAndPaymentMethods>> serviceCallback) {
        mCartServiceApi.getPaymentMethods(coupon, shippingCost, fulfillmentType, createCancellableCallback(
                new ServiceCallback<List<CardAndPaymentMethods>>() {
                    @Override
                    public void onSuccess(List<CardAndPaymentMethods> cardAndPaymentMethodsList) {
                        // Filtering runs only when settings exist and declare excluded names;
                        // otherwise the server list, even an empty one, is passed through as is.
                        if (settings != null && settings.hasExcludedCardNames()) {
                            final List<CardAndPaymentMethods> filteredCardAndPaymentMethodsList = new ArrayList<>();

                            // For example, with four methods returned and one card name excluded,
                            // three are delivered; if every entry is excluded, the caller gets an
                            // UNKNOWN failure instead of an empty list.
                            for (CardAndPaymentMethods cardAndPaymentMethod : cardAndPaymentMethodsList) {
                                if (!settings.containsExcludedCardName(cardAndPaymentMethod.getCardName())) {
                                    filteredCardAndPaymentMethodsList.add(cardAndPaymentMethod);
                                }
                            }

                            if (!filteredCardAndPaymentMethodsList.isEmpty()) {
                                serviceCallback.onSuccess(filteredCardAndPaymentMethodsList);
                            } else {
                                serviceCallback.onFailure(ServiceErrorType.UNKNOWN, "There are no card/payment methods");
                            }
                        } else {
                            serviceCallback.onSuccess(cardAndPaymentMethodsList);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull ServiceErrorType type, String errorObject) {
                        serviceCallback.onFailure(type, errorObject);
                    }
                }));
    }

    /**
     * Payment responses go through PaymentCallback, whose failure method receives a PaymentError
     * object; both outcomes are ignored when no callback is given.
     */
    public void postPayment(Payment payment, ServiceWithErrorCallback<PaymentSuccess, PaymentError> serviceCallback) {
        mCartServiceApi.postPayment(payment, createCancellableCallback(
                new PaymentCallback<PaymentSuccess>(context) {
                    @Override
                    public void success(PaymentSuccess paymentSuccess, Response response) {
                        if (serviceCallback != null) {
                            serviceCallback.onSuccess(paymentSuccess);
                        }
                    }

                    @Override
                    public void failure(PaymentError paymentError, Response response) {
                        if (serviceCallback != null) {
                            // Every payment failure is reported with type UNKNOWN and carries the
                            // PaymentError object in place of a message string.
                            serviceCallback.onFailure(ServiceErrorType.UNKNOWN, paymentError);
                        }
                    }
                }));
    }

    /**
     * This and the next two methods are direct pass-throughs keyed by a sale id, for
     * identity-validation questions, answers and the rejection message.
     */
    public void getQuestions(@NonNull Long saleId, ServiceCallback<RiskQuestionContainer> serviceCallback) {
        mCartServiceApi.getQuestions(saleId, createCancellableCallback(serviceCallback));
    }

    public void postAnswers(@NonNull Long saleId, @NonNull RiskAnswerContainer riskAnswerContainer, ServiceCallback<Void> serviceCallback) {
        mCartServiceApi.postAnswers(saleId, riskAnswerContainer, createCancellableCallback(serviceCallback));
    }

    public void getProviderErrorMsg(@NonNull Long saleId, ServiceCallback<ProviderErrorMsg> serviceCallback) {
        mCartServiceApi.getProviderErrorMsg(saleId, createCancellableCallback(serviceCallback));
    }

    /**
     * Retrofit declarations in callback style: each method returns void and takes a Callback as
     * its last argument, so each call runs asynchronously and reports through that callback. Paths
     * are relative to the base URL.
     */
    private interface CartServiceApi {

        @GET("/cart")
        void getCart(@Query("coupon") String couponId, Callback<Cart> callback);

        @POST("/cart/items/{xid}")
        void updateCartItem(@Path("xid") String xid, @Body SimpleCartItem simpleCartItem, Callback<Void> callback);

        @DELETE("/cart")
        void clearCart(Callback<Void> callback);

        @GET("/cart/fulfillment")
        void getFulfillment(@Query(value = "city") String cityId,
                            @Query(value = "latitude") Double latitude,
                            @Query(value = "longitude") Double longitude,
                            Callback<Fulfillment> callback);

        @GET("/cart/checkout/paymentmethods")
        void getPaymentMethods(@Query(value = "coupon") String couponId,
                               @Query(value = "shippingcost") BigDecimal shippingCost,
                               @Query(value = "fulfillmentType") String fulfillmentType,
                               Callback<List<CardAndPaymentMethods>> callback);

        @POST("/cart/checkout/payment")
        void postPayment(@Body Payment payment, Callback<PaymentSuccess> callback);

        @GET("/idvalidation/questions/{saleId}")
        void getQuestions(@Path("saleId") Long saleId, Callback<RiskQuestionContainer> callback);

        @POST("/idvalidation/answers/{saleId}")
        void postAnswers(@Path("saleId") Long saleId, @Body RiskAnswerContainer riskAnswerContainer, Callback<Void> callback);

        @GET("/cart/checkout/payment/rejected/{saleId}")
        void getProviderErrorMsg(@Path("saleId") Long saleId, Callback<ProviderErrorMsg> callback);

        @GET("/cart/warranties")
        void getWarranties(Callback<List<ProductWarranty>> callback);

    }

    /**
     * Pairs the cart with its warranty offers for initiateCart and restoreCart. It is a non-static
     * inner class, so each instance holds a reference to the enclosing CartService, and the
     * warranties are sanitized once in the constructor.
     */
    public class InitCartResponse {

        private Cart cart;
        private List<ProductWarranty> warranties;

        public InitCartResponse(Cart cart, List<ProductWarranty> warranties) {
            this.cart = cart;
            this.warranties = warranties;

            sanitizeWarranties();
        }

        /**
         * Rewrites each ProductWarranty in place, replacing its list with only the valid entries,
         * so the objects from the response are modified rather than copied.
         */
        private void sanitizeWarranties() {
            for (ProductWarranty productWarranty : CollectionUtils.safeIterable(warranties)) {
                // This local list shadows the warranties field inside the loop and holds only the
                // current product's kept entries.
                List<Warranty> warranties = new ArrayList<>();
                for (Warranty warranty : CollectionUtils.safeIterable(productWarranty.getWarranties())) {
                    if (isValidWarranty(warranty)) {
                        warranties.add(warranty);
                    }
                }
                productWarranty.setWarranties(warranties);
            }
        }

        /**
         * A warranty is valid only with a non-empty coverage period; a product offering two
         * warranties, one of them with an empty period, ends up with just one.
         */
        private boolean isValidWarranty(Warranty warranty) {
            return StringUtils.isNotEmpty(warranty.getCoveragePeriod());
        }

        public Cart getCart() {
            return cart;
        }

        /**
         * Never returns null: a null warranty list becomes an immutable empty list, whereas
         * getCart returns its field as is.
         */
        public List<ProductWarranty> getProductWarranties() {
            return warranties != null ? warranties : Collections.<ProductWarranty>emptyList();
        }
    }
}
