/*
 * Classifies the running build against minimum and latest version records into one of four update
 * types, then maps that type to dialog texts, a target to open, and whether to prompt or allow
 * closing. Every public decision method recomputes the type from the current fields.
 * getUpdateAppType dereferences both minVersion and latestVersion, so neither may be null.
 */
package com.pellenia.pellenia.models.settings;

import android.content.Context;

import com.pellenia.pellenia.BuildConfig;
import com.pellenia.pellenia.R;
import com.pellenia.pellenia.activities.UpdateActivity;
import com.pellenia.pellenia.network.AbstractService;
import com.pellenia.pellenia.utils.DateUtils;

import java.util.Date;

public class UpdateApp {

    /**
     * Store link built from the build's market id, used for forced and suggested updates.
     */
    private static final String MARKET = "market://details?id=" + BuildConfig.MARKET_ID;
    private PelleniaVersion minVersion;
    private PelleniaVersion latestVersion;
    private PelleniaVersion currentVersion;

    public UpdateApp(PelleniaVersion minVersion, PelleniaVersion latestVersion, PelleniaVersion currentVersion) {
        this.minVersion = minVersion;
        this.latestVersion = latestVersion;
        this.currentVersion = currentVersion;
    }

    public PelleniaVersion getCurrentVersion() {
        // A null current version is filled in lazily from the running build and kept.
        if(currentVersion == null) {
            currentVersion = PelleniaVersion.getCurrentPelleniaVersion();
        }
        return currentVersion;
    }

    public PelleniaVersion getMinVersion() {
        return minVersion;
    }

    public PelleniaVersion getLatestVersion() {
        return latestVersion;
    }

    public UpdateAppType getUpdateAppType() {
        PelleniaVersion currentVersion = getCurrentVersion();
        // Below the minimum app version, the OS level decides between a store update (OS at least
        // the latest's) and the web fallback; at or above the minimum, a suggestion needs an app
        // older than the latest and a sufficient OS. Example with min app 6, latest app 8 and OS
        // 21: app 5 on OS 23 is FORCED, on OS 19 FORCED_WEB; app 7 on OS 23 is SUGGESTED, on OS 19
        // NO_UPDATE. A null latest OS compares as satisfied.
        return currentVersion.compareToApp(minVersion.getApp()) < 0 &&
                    currentVersion.compareToOs(latestVersion.getOs()) >= 0 ?
                UpdateAppType.FORCED :
                currentVersion.compareToApp(minVersion.getApp()) < 0 &&
                        currentVersion.compareToOs(latestVersion.getOs()) < 0 ?
                        UpdateAppType.FORCED_WEB :
                        currentVersion.compareToApp(minVersion.getApp()) >= 0 &&
                                currentVersion.compareToApp(latestVersion.getApp()) < 0 &&
                                    currentVersion.compareToOs(latestVersion.getOs()) >= 0
                                        ? UpdateAppType.SUGGESTED :
                                        UpdateAppType.NO_UPDATE;
    }

    public String getTitle(Context context) {
        UpdateAppType appType = getUpdateAppType();
        switch (appType) {
            case SUGGESTED:
                return context.getString(R.string.app_update_suggested);
            case FORCED:
                return context.getString(R.string.app_update_forced);
            case FORCED_WEB:
                // The web-fallback message is formatted with the latest record's OS level.
                return context.getString(R.string.app_update_forced_web, latestVersion.getOs());
            default:
                return "";
        }
    }

    public String getPositiveTitle(Context context) {
        UpdateAppType appType = getUpdateAppType();
        switch (appType) {
            case SUGGESTED:
                return context.getString(R.string.app_update_positive_download);
            case FORCED:
                return context.getString(R.string.app_update_positive_update);
            case FORCED_WEB:
                return context.getString(R.string.app_update_positive_web);
            default:
                return "";
        }
    }

    public String getNegativeTitle(Context context) {
        UpdateAppType appType = getUpdateAppType();
        switch (appType) {
            // Only a suggested update offers a dismiss button.
            case SUGGESTED:
                return context.getString(R.string.app_update_negative);
            default:
                return "";
        }
    }

    public String getAction() {
        UpdateAppType appType = getUpdateAppType();
        switch (appType) {
            case FORCED_WEB:
                return AbstractService.DefaultUrls.getWebUrl();
            case FORCED:
            case SUGGESTED:
                return MARKET;
            // NO_UPDATE has no target, so callers get null.
            default:
                return null;
        }
    }

    public boolean shouldPromptToUpdate(Context context) {
        boolean result = true;
        UpdateAppType appType = getUpdateAppType();
        if (UpdateAppType.SUGGESTED.equals(appType)) {
            // A suggested update is shown again only when the saved timestamp is more than one day
            // old; a missing timestamp reads as 0.
            long from = context.getSharedPreferences(UpdateActivity.PREFS_NAME, Context.MODE_PRIVATE).getLong(UpdateActivity.PREFS_TIMESTAMP, 0);
            long now = new Date().getTime();
            result = DateUtils.getDaysDifference(from, now) > 1;
        } else if (UpdateAppType.NO_UPDATE.equals(getUpdateAppType())) {
            // No update never prompts, while both forced types keep the initial true.
            result = false;
        }
        return result;
    }

    public boolean shouldEnableToClosePromptToUpdate() {
        UpdateAppType appType = getUpdateAppType();
        // Only the two forced types keep the prompt from being closed.
        return UpdateAppType.NO_UPDATE.equals(appType) || UpdateAppType.SUGGESTED.equals(appType);
    }

    public enum UpdateAppType {
        NO_UPDATE, SUGGESTED, FORCED, FORCED_WEB
    }
}
