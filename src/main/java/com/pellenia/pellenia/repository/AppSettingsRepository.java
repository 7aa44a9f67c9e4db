/*
 * Caches four groups of app settings as JSON strings in a private SharedPreferences file and reads
 * them back with Gson. getUpdateApp is the only public call that refreshes them. It clears the
 * four keys, asks the service for fresh settings and, on success, stores each non-null group
 * before passing the update info to the caller. The readers turn a missing or unreadable entry
 * into null, false or a default object, so they can be used before any refresh succeeds. Reads,
 * writes and removals are synchronized on the repository instance.
 */
package com.pellenia.pellenia.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.models.settings.AppSettings;
import com.pellenia.pellenia.models.settings.CartCheckoutSettings;
import com.pellenia.pellenia.models.settings.ForceWebCheckoutSettings;
import com.pellenia.pellenia.models.settings.PelleniaVersion;
import com.pellenia.pellenia.models.settings.ListingViewSettings;
import com.pellenia.pellenia.models.settings.PaymentCheckoutSettings;
import com.pellenia.pellenia.models.settings.UpdateApp;
import com.pellenia.pellenia.network.AppSettingsService;
import com.pellenia.pellenia.network.ServiceCallback;
import com.pellenia.pellenia.network.ServiceErrorType;
import com.pellenia.pellenia.utils.StringUtils;
import com.google.gson.Gson;

public class AppSettingsRepository {
    /**
     * Name of the preferences file; each key constant below holds one settings group in it as a
     * JSON string.
     */
    private static final String PREFS_NAME = "APP_SETTINGS_REPOSITORY";
    private static final String LISTING_VIEW_SETTINGS = "LISTING_VIEW_SETTINGS";
    private static final String FORCE_WEB_CHECKOUT_SETTINGS = "FORCE_WEB_CHECKOUT_SETTINGS";
    private static final String PAYMENT_CHECKOUT_SETTINGS = "PAYMENT_CHECKOUT_SETTINGS";
    private static final String CART_CHECKOUT_SETTINGS = "CART_CHECKOUT_SETTINGS";

    private final Context mContext;
    private final AppSettingsService mService;

    public AppSettingsRepository(@NonNull Context context, @NonNull AppSettingsService service) {
        mContext = context;
        mService = service;
    }

    @Nullable
    public ListingViewSettings getListingViewSettings() {
        return getPersistedSettings(ListingViewSettings.class, LISTING_VIEW_SETTINGS);
    }

    /**
     * Returns false when nothing is cached or the entry can't be parsed; otherwise the cached
     * settings decide for the running app version.
     */
    public boolean forceWebCheckout() {
        ForceWebCheckoutSettings forceWebCheckoutSettings = getForceWebCheckoutSettings();

        return forceWebCheckoutSettings != null &&
                forceWebCheckoutSettings.forceWebCheckout(PelleniaVersion.getCurrentPelleniaVersion());
    }

    @Nullable
    public PaymentCheckoutSettings getPaymentCheckoutSettings() {
        return getPersistedSettings(PaymentCheckoutSettings.class, PAYMENT_CHECKOUT_SETTINGS);
    }

    /**
     * Never returns null: a missing or unparseable entry yields a freshly constructed default,
     * which is not written back.
     */
    @NonNull
    public CartCheckoutSettings getCartCheckoutSettings() {
        CartCheckoutSettings cartCheckoutSettings = getPersistedSettings(CartCheckoutSettings.class, CART_CHECKOUT_SETTINGS);
        if (cartCheckoutSettings == null) {
            cartCheckoutSettings = new CartCheckoutSettings();
        }

        return cartCheckoutSettings;
    }

    /**
     * Triggers a full settings refresh and hands only the update-app part to the caller; a null
     * callback still refreshes the cache. Failures pass on the already mapped repository error
     * type and the message.
     */
    public void getUpdateApp(@Nullable final RepositoryCallback<UpdateApp> updateAppServiceCallback) {
        getAppSettings(new RepositoryCallback<AppSettings>() {
            @Override
            public void onSuccess(AppSettings appSettings) {
                if (updateAppServiceCallback != null) {
                    updateAppServiceCallback.onSuccess(appSettings.getUpdateApp());
                }
            }

            @Override
            public void onFailure(@NonNull RepositoryErrorType repositoryErrorType, String defaultMessage) {
                if (updateAppServiceCallback != null) {
                    updateAppServiceCallback.onFailure(repositoryErrorType, defaultMessage);
                }
            }
        });
    }

    @Nullable
    private ForceWebCheckoutSettings getForceWebCheckoutSettings() {
        return getPersistedSettings(ForceWebCheckoutSettings.class, FORCE_WEB_CHECKOUT_SETTINGS);
    }

    @Nullable
    private synchronized <T> T getPersistedSettings(@NonNull Class<T> settingsClass, @NonNull String settingsKey) {
        T settings = null;
        SharedPreferences sharedPreferences = getSharedPreferences(mContext);
        if (sharedPreferences.contains(settingsKey)) {
            String settingsString = sharedPreferences.getString(settingsKey, "");
            if (StringUtils.isNotEmpty(settingsString)) {
                try {
                    Gson gson = new Gson();
                    settings = gson.fromJson(settingsString, settingsClass);
                } catch (Exception ignored) {
                }
            }
        }

        return settings;
    }

    /**
     * Clears every cached group before the request. While the request is in flight, and after it
     * fails, the readers report missing settings (null, false or the cart default) instead of
     * older values.
     */
    private void getAppSettings(@Nullable final RepositoryCallback<AppSettings> appSettingsServiceCallback) {
        removeSettings(LISTING_VIEW_SETTINGS);
        removeSettings(FORCE_WEB_CHECKOUT_SETTINGS);
        removeSettings(PAYMENT_CHECKOUT_SETTINGS);
        removeSettings(CART_CHECKOUT_SETTINGS);

        mService.getAppSettings(new ServiceCallback<AppSettings>() {
            @Override
            public void onSuccess(AppSettings appSettings) {
                // A group the server omits (null) is skipped by saveSettings, so its key stays
                // removed from the earlier step.
                saveSettings(appSettings.getListingViewSettings(), LISTING_VIEW_SETTINGS);
                saveSettings(appSettings.getForceWebCheckoutSettings(), FORCE_WEB_CHECKOUT_SETTINGS);
                saveSettings(appSettings.getPaymentCheckoutSettings(), PAYMENT_CHECKOUT_SETTINGS);
                saveSettings(appSettings.getCartCheckoutSettings(), CART_CHECKOUT_SETTINGS);
                if (appSettingsServiceCallback != null) {
                    appSettingsServiceCallback.onSuccess(appSettings);
                }
            }

            @Override
            public void onFailure(@NonNull ServiceErrorType serviceErrorType, String defaultMessage) {
                if (appSettingsServiceCallback != null) {
                    appSettingsServiceCallback.onFailure(RepositoryErrorType.from(serviceErrorType), defaultMessage);
                }
            }
        });
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * read right after this sees the removal.
     */
    private synchronized void removeSettings(@NonNull String settingsKey) {
        SharedPreferences sharedPreferences = getSharedPreferences(mContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(settingsKey);
        editor.apply();
    }

    /**
     * Null settings are ignored, which leaves any existing entry untouched.
     */
    private synchronized <T> void saveSettings(@Nullable T settings, @NonNull String settingsKey) {
        if (settings != null) {
            SharedPreferences sharedPreferences = getSharedPreferences(mContext);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            Gson gson = new Gson();
            String settingsString = gson.toJson(settings);
            editor.putString(settingsKey, settingsString);
            editor.apply();
        }
    }

    private SharedPreferences getSharedPreferences(@NonNull Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
