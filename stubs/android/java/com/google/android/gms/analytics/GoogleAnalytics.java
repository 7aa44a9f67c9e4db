package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

// Stand-in for Google Analytics (not served here): logs the calls under the tag "GoogleAnalytics";
// nothing is dispatched.

public final class GoogleAnalytics {
    static final String LOG_TAG = "GoogleAnalytics";
    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /**
     * Only logs; the real setter changes how often queued hits are sent.
     */
    public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
        Log.d(LOG_TAG, "setLocalDispatchPeriod: " + dispatchPeriodInSeconds);
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
