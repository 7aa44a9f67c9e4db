package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

// Stand-in for Fabric (not served here): keeps the kits it is given, one per class, and logs
// under the tag "Fabric".

public final class Fabric {
    private static final String LOG_TAG = "Fabric";
    private static final Fabric sInstance = new Fabric();
    private static final Map<Class<? extends Kit>, Kit> sKits = new HashMap<>();

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            sKits.put(kit.getClass(), kit);
            Log.d(LOG_TAG, "with: " + kit.getClass().getName());
        }
        return sInstance;
    }

    /**
     * Null until a kit of that class has been given to with().
     */
    public static synchronized <T extends Kit> T getKit(Class<T> type) {
        return type.cast(sKits.get(type));
    }
}
