package com.pellenia.pellenia.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pellenia.pellenia.network.AbstractService;
import com.pellenia.pellenia.utils.BuildTypeUtils;

/**
 * Handles the different configuration values persisted through the settings screen
 */
public class AppPreferences {

    public static final String PREF_KEY_BASE_URL = "pref_key_base_url";
    public static final String PREF_KEY_SERVICE_PATH = "pref_key_service_path";

    /**
     * Release builds always use the built-in URL; other builds build it from values the user can
     * edit in settings.
     */
    public static String getBaseServiceUrl(final Context context) {
        final String url;

        // In release mode, use hardcoded value
        if(BuildTypeUtils.isRelease()) {
            url = AbstractService.DefaultUrls.getBaseServiceUrl();
        }
        // In non release mode, concatenate base url with service service path
        else {
            final String baseUrl = getBaseUrl(context);
            final String servicePath = getServicePath(context);
            // The two parts are joined with no separator, so the stored values must carry any
            // slash between them.
            url = baseUrl + servicePath;
        }

        return url;
    }

    public static String getServicePath(final Context context) {
        String val = AbstractService.DefaultUrls.getServicePath();

        // On non release mode, allow user to modify the value
        if(!BuildTypeUtils.isRelease()) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Falls back to the built-in path when the user has stored nothing.
            val = prefs.getString(PREF_KEY_SERVICE_PATH, val);
        }

        return val;
    }

    public static String getBaseUrl(final Context context) {
        String val = AbstractService.DefaultUrls.getBaseUrl();

        // On non release mode, allow user to modify the value
        if(!BuildTypeUtils.isRelease()) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Falls back to the built-in base URL when the user has stored nothing.
            val = prefs.getString(PREF_KEY_BASE_URL, val);
        }

        return val;
    }

}
