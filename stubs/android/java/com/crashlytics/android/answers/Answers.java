package com.crashlytics.android.answers;

import android.util.Log;

// Stand-in for Crashlytics Answers (not served here): logs each event under the tag "Answers".

public class Answers {
    private static final Answers sInstance = new Answers();

    private Answers() {
    }

    public static Answers getInstance() {
        return sInstance;
    }

    /**
     * Only logs; real Answers uploads the event.
     */
    public void logPurchase(PurchaseEvent event) {
        Log.d("Answers", "logPurchase: " + event);
    }
}
