package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

// Stand-in for the Facebook SDK's AppEventsLogger (not served here): logs under the tag
// "FacebookSdk"; nothing is sent.

public class AppEventsLogger {
    private static final String LOG_TAG = "FacebookSdk";

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Context context) {
        Log.d(LOG_TAG, "activateApp: " + context.getClass().getSimpleName());
    }

    public static void deactivateApp(Context context) {
        Log.d(LOG_TAG, "deactivateApp: " + context.getClass().getSimpleName());
    }

    /**
     * Only logs; the real logger queues the purchase event for sending.
     */
    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Log.d(LOG_TAG, "logPurchase: " + purchaseAmount + " " + currency.getCurrencyCode());
    }
}
