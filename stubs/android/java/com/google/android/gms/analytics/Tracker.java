package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

// Stand-in for Google Analytics' Tracker (not served here): keeps the values set on it and logs
// every hit, merged with them, under the tag "GoogleAnalytics".

public final class Tracker {
    private final Map<String, String> mValues = new HashMap<>();

    Tracker(String trackingId) {
        mValues.put("&tid", trackingId);
    }

    public void set(String key, String value) {
        mValues.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    /**
     * Only logs; the real call installs an uncaught-exception reporter.
     */
    public void enableExceptionReporting(boolean enable) {
        Log.d(GoogleAnalytics.LOG_TAG, "enableExceptionReporting: " + enable);
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        Log.d(GoogleAnalytics.LOG_TAG, "enableAdvertisingIdCollection: " + enable);
    }

    public void enableAutoActivityTracking(boolean enable) {
        Log.d(GoogleAnalytics.LOG_TAG, "enableAutoActivityTracking: " + enable);
    }

    /**
     * The real tracker queues this merged hit for dispatch.
     */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(mValues);
        hit.putAll(params);
        Log.d(GoogleAnalytics.LOG_TAG, "send: " + hit);
    }
}
