/*
 * Settings screen, reachable by deep link, that lets the user pick the base service URL from a
 * preference list. Before the preference fragment is shown, defaults for the base URL and service
 * path are written, so the fragment and the rest of the app never read a missing value. While the
 * activity exists it listens to shared preference changes and refreshes the base URL summary when
 * that key changes.
 */
package com.pellenia.pellenia.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pellenia.pellenia.BuildConfig;
import com.pellenia.pellenia.R;
import com.pellenia.pellenia.models.AppPreferences;
import com.pellenia.pellenia.network.AbstractService;

@DeepLink(BuildConfig.DEEPLINK_PREFIX + "/app-preferences")
public class AppPreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private MyPreferenceFragment settingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupDefaultValues();
        settingsFragment = new MyPreferenceFragment();
        getFragmentManager().beginTransaction().replace(android.R.id.content, settingsFragment).commit();
        // Registered here and removed in onDestroy, so the listener lives exactly as long as the
        // activity.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /**
     * Default values. We don't want this to be null.
     */
    private void setupDefaultValues() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = settings.edit();

        // Only missing keys are written, so a value the user already chose is kept. apply() saves
        // asynchronously but updates the in-memory preferences at once, so the fragment created
        // next sees the defaults.
        if (!settings.contains(AppPreferences.PREF_KEY_BASE_URL)) {
            edit.putString(AppPreferences.PREF_KEY_BASE_URL, AbstractService.DefaultUrls.getBaseUrl());
        }

        if (!settings.contains(AppPreferences.PREF_KEY_SERVICE_PATH)) {
            edit.putString(AppPreferences.PREF_KEY_SERVICE_PATH, AbstractService.DefaultUrls.getServicePath());
        }

        edit.apply();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The key is compared ignoring case. Other keys, such as the service path, leave the
        // screen unchanged.
        if (AppPreferences.PREF_KEY_BASE_URL.equalsIgnoreCase(key)) {
            Preference pref = settingsFragment.findPreference(AppPreferences.PREF_KEY_BASE_URL);
            pref.setSummary(AppPreferences.getBaseServiceUrl(this));
        }
    }

    /**
     * Preference Fragment
     */
    public static class MyPreferenceFragment extends PreferenceFragment {

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);

            ListPreference urls = (ListPreference) findPreference(AppPreferences.PREF_KEY_BASE_URL);
            // Both the default and the summary show the URL currently in effect, as read through
            // AppPreferences.
            urls.setDefaultValue(AppPreferences.getBaseServiceUrl(getActivity()));
            urls.setSummary(AppPreferences.getBaseServiceUrl(getActivity()));
        }
    }
}
