package com.crashlytics.android.core;

import android.util.Log;

// Stand-in for Crashlytics' core (not served here): logs under the tag "Crashlytics", disabled or
// not; nothing is reported.

public class CrashlyticsCore {
    private static final String LOG_TAG = "Crashlytics";

    CrashlyticsCore() {
    }

    public void setUserIdentifier(String identifier) {
        Log.d(LOG_TAG, "setUserIdentifier: " + identifier);
    }

    public void log(String msg) {
        Log.d(LOG_TAG, "log: " + msg);
    }

    public void logException(Throwable throwable) {
        Log.d(LOG_TAG, "logException", throwable);
    }

    public static class Builder {

        /**
         * Flag ignored; the real builder turns crash reporting off with it.
         */
        public Builder disabled(boolean isDisabled) {
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
