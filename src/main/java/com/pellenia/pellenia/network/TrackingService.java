/*
 * Sends each analytics call to several third-party trackers: screen views and events go to Google
 * Analytics and Localytics, while purchases also go to Answers and the Facebook app-events logger.
 * Each public method logs and then calls one private method per provider, in a fixed order. Each
 * of those provider methods has its own try/catch, so an exception in one provider is logged and
 * the remaining providers still receive the data. The class is a lazily created singleton with no
 * mutable state of its own, and the Google Analytics tracker is fetched from the application
 * object on every call. Purchase amounts are read from the InARS getters and are tagged with the
 * currency code ARS wherever a provider takes a currency.
 */
package com.pellenia.pellenia.network;

import android.content.Context;
import android.support.annotation.NonNull;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.PurchaseEvent;
import com.facebook.appevents.AppEventsLogger;
import com.pellenia.pellenia.PelleniaApplication;
import com.pellenia.pellenia.models.TrackingEvent;
import com.pellenia.pellenia.models.TrackingProduct;
import com.pellenia.pellenia.models.TrackingPurchase;
import com.pellenia.pellenia.utils.Logger;
import com.pellenia.pellenia.utils.StringUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.localytics.android.Localytics;

import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class TrackingService {

    private static final String LOG_TAG = "TrackingService";

    /**
     * Single shared instance, created on the first getInstance call and kept from then on.
     */
    private static TrackingService instance;

    /**
     * Private so that callers can only obtain the object through getInstance.
     */
    private TrackingService() {
    }

    public static TrackingService getInstance() {
        if (instance == null) {
            instance = new TrackingService();
        }

        return instance;
    }

    /**
     * Sends one screen name to Google Analytics first and Localytics second; the outer catch only
     * guards the logging and dispatch, since each provider call catches its own failures.
     */
    public void trackScreenView(@NonNull final PelleniaApplication app,
                                @NonNull final String screenName) {
        try {
            Logger.d(LOG_TAG, "Tracking screen view: " + screenName);

            trackGoogleAnalyticsScreenView(app, screenName);
            trackLocalyticsScreenView(screenName);
        } catch (Exception e) {
            Logger.exception(LOG_TAG, "Error Tracking screen view: " + screenName, e);
        }
    }

    /**
     * Forwards one event to Google Analytics and then Localytics, which shape it differently:
     * Google Analytics uses category, action, label and value fields, and Localytics uses a
     * combined name plus string attributes.
     */
    public void trackEvent(@NonNull final PelleniaApplication app,
                           @NonNull final TrackingEvent trackingEvent) {
        try {
            Logger.d(LOG_TAG, "Tracking event: " + trackingEvent);

            trackGoogleAnalyticsEvent(app, trackingEvent);
            trackLocalyticsEvent(trackingEvent);
        } catch (Exception e) {
            Logger.exception(LOG_TAG, "Error Tracking event: " + trackingEvent, e);
        }
    }

    /**
     * Reports a completed purchase to four providers in turn; the Context is used only by the
     * Facebook logger, while the application object supplies the Google Analytics tracker.
     */
    public void trackPurchase(@NonNull final Context context,
                              @NonNull final PelleniaApplication app,
                              @NonNull final TrackingPurchase trackingPurchase) {
        try {
            Logger.d(LOG_TAG, "Tracking purchase: " + trackingPurchase);

            trackGoogleAnalyticsPurchase(app, trackingPurchase);
            trackLocalyticsPurchase(trackingPurchase);
            trackAnswersPurchase(trackingPurchase);
            trackFacebookPurchase(context, trackingPurchase);
        } catch (Exception e) {
            Logger.exception(LOG_TAG, "Error Tracking purchase: " + trackingPurchase, e);
        }
    }

    private void trackGoogleAnalyticsScreenView(@NonNull final PelleniaApplication app,
                                                @NonNull final String screenName) {
        try {
            Logger.d(LOG_TAG, "Tracking Google Analytics ScreenView: " + screenName);

            // The tracker may be null, and in that case the screen view is skipped without an
            // error.
            final Tracker tracker = app.getGoogleAnalyticsTracker();

            if (tracker != null) {
                // The screen name is set on the tracker itself, so the following ScreenView hit,
                // which carries no name of its own, is attributed to it.
                tracker.setScreenName(screenName);
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        } catch (Exception e) {
            Logger.exception(
                    LOG_TAG, "Error Google Analytics Tracking screen view: " + screenName, e);
        }
    }

    private void trackLocalyticsScreenView(@NonNull final String screenName) {
        try {
            Logger.d(LOG_TAG, "Tracking Localytics ScreenView: " + screenName);

            // A session is opened before the screen is tagged, and an upload is requested after
            // every tagged screen.
            Localytics.openSession();
            Localytics.tagScreen(screenName);
            Localytics.upload();
        } catch (Exception e) {
            Logger.exception(LOG_TAG, "Error Localytics Tracking screen view: " + screenName, e);
        }
    }

    private void trackGoogleAnalyticsEvent(@NonNull final PelleniaApplication app,
                                           @NonNull final TrackingEvent trackingEvent) {
        try {
            Logger.d(LOG_TAG, "Tracking Google Analytics event: " + trackingEvent);

            final Tracker tracker = app.getGoogleAnalyticsTracker();

            // As with screen views, a null tracker means the event is dropped without error.
            if (tracker != null) {
                final HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();

                eventBuilder.setCategory(trackingEvent.getCategory());
                eventBuilder.setAction(trackingEvent.getAction());

                // Label and value are optional; when they are null they are left off the hit
                // rather than sent empty.
                if (trackingEvent.getLabel() != null) {
                    eventBuilder.setLabel(trackingEvent.getLabel());
                }

                if (trackingEvent.getValue() != null) {
                    eventBuilder.setValue(trackingEvent.getValue());
                }

                tracker.send(eventBuilder.build());
            }
        } catch (Exception e) {
            Logger.exception(LOG_TAG, "Error Tracking Google Analytics event: " + trackingEvent, e);
        }
    }

    private void trackLocalyticsEvent(@NonNull final TrackingEvent trackingEvent) {
        try {
            Logger.d(LOG_TAG, "Tracking Localytics event: " + trackingEvent);

            // Localytics has no category/action pair, so the two are joined into one event name;
            // for example, category "Cart" and action "Add" become "Cart - Add".
            final String eventName = trackingEvent.getCategory() + " - " + trackingEvent.getAction();
            final Map<String, String> attributes = new HashMap<>();
            // Unlike the Google Analytics hit, both attributes are always present: a missing label
            // or value is sent as an empty string, and a value of 5 becomes "5".
            attributes.put("label", trackingEvent.getLabel() != null ? trackingEvent.getLabel(): "");
            attributes.put("value",
                           trackingEvent.getValue() != null ? String.valueOf(trackingEvent.getValue()): "");

            Localytics.tagEvent(eventName, attributes);
        } catch (Exception e) {
            Logger.exception(LOG_TAG, "Error Tracking Localytics event: " + trackingEvent, e);
        }
    }

    private void trackGoogleAnalyticsPurchase(@NonNull final PelleniaApplication app,
                                              @NonNull final TrackingPurchase trackingPurchase) {
        try {
            Logger.d(LOG_TAG, "Tracking Google Analytics purchase: " + trackingPurchase);

            // Ecommerce data rides on a ScreenView hit: every product is added to the builder, and
            // then the purchase action carrying the order totals is attached.
            final HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder();

            for (TrackingProduct trackingProduct : trackingPurchase.getTrackingProducts()) {
                final Product product = createProduct(trackingProduct);

                screenViewBuilder.addProduct(product);
            }

            final ProductAction productAction = createProductAction(trackingPurchase);
            screenViewBuilder.setProductAction(productAction);

            final Tracker tracker = app.getGoogleAnalyticsTracker();

            // Screen name and currency are set on the tracker, not on the hit, so they stay on the
            // tracker for later hits until overwritten; "&cu" is the currency field applied to the
            // prices and totals above.
            tracker.setScreenName("transaction");
            tracker.set("&cu", "ARS");
            tracker.send(screenViewBuilder.build());
        } catch (Exception e) {
            Logger.exception(LOG_TAG, "Error Tracking Google Analytics purchase: " + trackingPurchase, e);
        }
    }

    private void trackLocalyticsPurchase(@NonNull final TrackingPurchase trackingPurchase) {
        try {
            Logger.d(LOG_TAG, "Tracking Localytics purchase: " + trackingPurchase);

            // Localytics attributes are a flat string map, so the order totals and each product's
            // fields become separate string entries.
            final Map<String, String> attributes = new HashMap<>();

            attributes.put("transactionId", trackingPurchase.getSaleId());
            attributes.put("orderTotalInARS", trackingPurchase.getRevenueInARS().toString());
            attributes.put("shippingCostInARS", trackingPurchase.getShippingCostInARS().toString());

                // The couponCode key is added only when the coupon code is non-empty.
                if (StringUtils.isNotEmpty(trackingPurchase.getCouponCode())) {
                attributes.put("couponCode", trackingPurchase.getCouponCode());
            }

            // Product keys are numbered from zero in iteration order; for example, two products
            // yield product0Name through product0Quantity and product1Name through
            // product1Quantity.
            long productIndex = 0;

            for (TrackingProduct trackingProduct : trackingPurchase.getTrackingProducts()) {
                attributes.put("product" + productIndex + "Name", trackingProduct.getName());
                attributes.put("product" + productIndex + "SKU", trackingProduct.getSku());
                attributes.put("product" + productIndex + "Category", trackingProduct.getCategory());
                attributes.put("product" + productIndex + "PriceInARS", trackingProduct.getPriceInARS().toString());
                attributes.put("product" + productIndex + "Quantity", trackingProduct.getQuantity().toString());
                productIndex++;
            }

            // The revenue is also passed as the event's numeric value; longValue drops any
            // fraction, so 1499.90 is recorded as 1499.
            Localytics.tagEvent("Item Purchased", attributes, trackingPurchase.getRevenueInARS().longValue());
        } catch (Exception e) {
            Logger.exception(LOG_TAG, "Error Tracking Localytics purchase: " + trackingPurchase, e);
        }
    }

    /**
     * Answers receives item-level purchase events, each tagged with the sale id as a custom
     * attribute, rather than one order total.
     */
    private void trackAnswersPurchase(@NonNull final TrackingPurchase trackingPurchase) {
        try {
            Logger.d(LOG_TAG, "Tracking Answers purchase: " + trackingPurchase);

            for (TrackingProduct trackingProduct : trackingPurchase.getTrackingProducts()) {
                // The counter restarts at 1 for every product, so quantities are counted
                // separately for each line item.
                long quantityIndex = 1;

                // One event is logged per unit: quantity 3 runs the loop for indices 1, 2 and 3
                // and logs three events, each at the single-item price, while quantity 0 logs
                // nothing.
                while (quantityIndex <= trackingProduct.getQuantity()) {
                    final PurchaseEvent purchaseEvent = new PurchaseEvent()
                            .putItemPrice(trackingProduct.getPriceInARS())
                            .putCurrency(Currency.getInstance("ARS"))
                            .putItemName(trackingProduct.getName())
                            .putItemType(trackingProduct.getCategory())
                            .putItemId(trackingProduct.getSku())
                            .putSuccess(true)
                            .putCustomAttribute("Transaction Id", trackingPurchase.getSaleId());

                    Answers.getInstance().logPurchase(purchaseEvent);

                    quantityIndex++;
                }
            }
        } catch (Exception e) {
            Logger.exception(LOG_TAG, "Error Tracking Answers purchase: " + trackingPurchase, e);
        }
    }

    private void trackFacebookPurchase(@NonNull final Context context,
                                       @NonNull final TrackingPurchase trackingPurchase) {
        try {
            Logger.d(LOG_TAG, "Tracking Facebook purchase: " + trackingPurchase);

            // A new logger is created from the context on every purchase; only the order revenue
            // and the currency are sent, with no per-product detail.
            final AppEventsLogger logger = AppEventsLogger.newLogger(context);

            logger.logPurchase(trackingPurchase.getRevenueInARS(), Currency.getInstance("ARS"));
        } catch (Exception e) {
            Logger.exception(LOG_TAG, "Error Tracking Facebook purchase: " + trackingPurchase, e);
        }
    }

    /**
     * Builds the purchase action that carries the order-level totals; tax is always reported as
     * zero and the affiliation is a fixed label.
     */
    @NonNull
    private ProductAction createProductAction(@NonNull final TrackingPurchase trackingPurchase) {
        final ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                .setTransactionId(trackingPurchase.getSaleId())
                .setTransactionAffiliation("Android App")
                .setTransactionRevenue(trackingPurchase.getRevenueInARS().doubleValue())
                .setTransactionTax(0d)
                .setTransactionShipping(trackingPurchase.getShippingCostInARS().doubleValue());

        // The coupon is set only when non-empty, matching the Localytics rule above.
        if (StringUtils.isNotEmpty(trackingPurchase.getCouponCode())) {
            productAction.setTransactionCouponCode(trackingPurchase.getCouponCode());
        }

        return productAction;
    }

    /**
     * Maps one product line to a Google Analytics Product; the price is converted to double and
     * the quantity is narrowed with intValue.
     */
    @NonNull
    private Product createProduct(@NonNull final TrackingProduct trackingProduct) {
        return new Product()
                .setId(trackingProduct.getSku())
                .setName(trackingProduct.getName())
                .setCategory(trackingProduct.getCategory())
                .setPrice(trackingProduct.getPriceInARS().doubleValue())
                .setQuantity(trackingProduct.getQuantity().intValue());
    }

}
