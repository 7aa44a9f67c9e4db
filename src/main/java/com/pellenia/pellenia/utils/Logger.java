/*
 * Sends log messages to logcat in debug builds and to Crashlytics in every build. Info, warning
 * and error messages go to both with a level prefix, while debug messages go only to logcat. The
 * exception methods record a Throwable with Crashlytics. Null messages are dropped by every
 * method.
 */
package com.pellenia.pellenia.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Logger {
    private Logger() {
        throw new AssertionError(getClass().toString() + " cannot be instantiated.");
    }

    /**
     * Read once when the class loads, since the build type cannot change at runtime.
     */
    private static final boolean isDebug = BuildTypeUtils.isDebug();

    public static void i(@NonNull String TAG, @Nullable String msg) {
        if (msg != null) {
            if (isDebug) {
                Log.i(TAG, msg);
            }
            // Sent whatever the build type, with a prefix so the level stays visible in the
            // Crashlytics log, for example "I: cart loaded".
            crashlyticsLog("I: " + msg);
        }
    }

    public static void w(@NonNull String TAG, @Nullable String msg) {
        if (msg != null) {
            if (isDebug) {
                Log.w(TAG, msg);
            }
            crashlyticsLog("W: " + msg);
        }
    }

    public static void d(@NonNull String TAG, @Nullable String msg) {
        if (msg != null && isDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void e(@NonNull String TAG, @Nullable String msg) {
        if (msg != null) {
            if (isDebug) {
                Log.e(TAG, msg);
            }
            crashlyticsLog("E: " + msg);
        }
    }

    public static void exception(@NonNull String TAG, @Nullable String msg) {
        if (msg != null) {
            // With no Throwable given, a RuntimeException carrying "TAG: msg" is created so that
            // the message is recorded as a non-fatal exception; a null message records nothing.
            exception(new RuntimeException(TAG + ": " + msg));
        }
    }

    public static void exception(@NonNull String TAG, @Nullable String msg, @NonNull Throwable t) {
        // The message is logged first so it comes before the exception in the Crashlytics log. A
        // null message skips this step, but the Throwable is still recorded.
        e(TAG, msg);
        exception(t);
    }

    private static void exception(@NonNull Throwable t) {
        crashlyticsException(t);
    }

    private static void crashlyticsException(@NonNull Throwable t) {
        try {
            Crashlytics.getInstance().core.logException(t);
        } catch (Exception ex) {
            /* Do not crash on log */
        }
    }

    private static void crashlyticsLog(@NonNull String msg) {
        try {
            Crashlytics.getInstance().core.log(msg);
        } catch (Exception ex) {
            /* Do not crash on log */
        }
    }
}
