package com.localytics.android;

import android.util.Log;

import java.util.Map;

// Stand-in for Localytics (not served here): logs every call under the tag "Localytics"; nothing
// is uploaded.

public final class Localytics {
    static final String LOG_TAG = "Localytics";

    private Localytics() {
    }

    public static void setLoggingEnabled(boolean enabled) {
        Log.d(LOG_TAG, "setLoggingEnabled: " + enabled);
    }

    public static void setPushDisabled(boolean disabled) {
        Log.d(LOG_TAG, "setPushDisabled: " + disabled);
    }

    public static void registerPush(String senderId) {
        Log.d(LOG_TAG, "registerPush: " + senderId);
    }

    public static void openSession() {
        Log.d(LOG_TAG, "openSession");
    }

    public static void tagScreen(String screen) {
        Log.d(LOG_TAG, "tagScreen: " + screen);
    }

    public static void tagEvent(String event, Map<String, String> attributes) {
        Log.d(LOG_TAG, "tagEvent: " + event + " " + attributes);
    }

    public static void tagEvent(String event, Map<String, String> attributes, long customerValueIncrease) {
        Log.d(LOG_TAG, "tagEvent: " + event + " " + attributes + " " + customerValueIncrease);
    }

    public static void upload() {
        Log.d(LOG_TAG, "upload");
    }
}
