package com.facebook;

import android.content.Context;
import android.util.Log;

// Stand-in for the Facebook SDK (not served here): logs under the tag "FacebookSdk".

public final class FacebookSdk {
    private FacebookSdk() {
    }

    /**
     * Only logs; no SDK setup happens.
     */
    public static void sdkInitialize(Context applicationContext) {
        Log.d("FacebookSdk", "sdkInitialize");
    }
}
