/*
 * Records installation facts in the INSTALLATION_INFO preferences file when constructed. On the
 * first run it stores a random installation id with the first-run date and version; on every run
 * it stores the last-run date and version. Before the last-run version is overwritten, it is
 * compared with the current version to set a flag that reportVersionUpdatedIfNeeded later turns
 * into a tracking event. The getters read stored values straight from preferences, returning empty
 * strings or -1 when a value is absent.
 */
package com.pellenia.pellenia.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.pellenia.pellenia.PelleniaApplication;
import com.pellenia.pellenia.models.TrackingEvent;
import com.pellenia.pellenia.network.TrackingService;
import com.pellenia.pellenia.utils.DateUtils;
import com.pellenia.pellenia.utils.Logger;
import com.pellenia.pellenia.utils.StringUtils;

import java.util.Date;
import java.util.UUID;

/*
*The InstallationInfoRepository is used to store  information about the installation 
* like the Installation and first run Timepstamp using SharedPreferences.
*/
public class InstallationInfoRepository {
    private static final String LOG_TAG = "InstallationInfoRepository";
    private static final String PREFS_NAME = "INSTALLATION_INFO";
    private static final String INSTALLATION_ID = "INSTALLATION_ID";
    private static final String FIRST_RUN_TIMESTAMP = "FIRST_RUN_TIMESTAMP";
    private static final String FIRST_RUN_VERSION_CODE = "FIRST_RUN_VERSION_CODE";
    private static final String LAST_RUN_TIMESTAMP = "LAST_RUN_TIMESTAMP";
    private static final String LAST_RUN_VERSION_CODE = "LAST_RUN_VERSION_CODE";

    private PelleniaApplication application;
    /**
     * Set only in the constructor, and only when an existing installation last ran with a
     * different version code.
     */
    private boolean shouldReportVersionUpdate;

    public InstallationInfoRepository(PelleniaApplication application) {
        this.application = application;
        shouldReportVersionUpdate = false;
        try {
            final String timestamp = generateTimestamp();
            // An empty installation id marks a first run. The version comparison must happen
            // before storeLastRunData below, which overwrites the last-run version code it reads.
            if (StringUtils.isEmpty(this.getInstallationId())) {
                // First time
                storeInstallationData(timestamp);
            } else {
                // Verify versionCode
                if (getLastRunVersionCode() != getCurrentAppVersionCode()) {
                    // Example: a stored last-run code of -1 (key missing) differs from the current
                    // code of 1, so the flag is set.
                    shouldReportVersionUpdate = true;
                }
            }
            // Store last Run
            storeLastRunData(timestamp);
        } catch (Exception e) {
            // Any exception is logged and swallowed, so construction never fails; steps not yet
            // reached are skipped and the flag may stay false.
            Logger.e(LOG_TAG, "Error in InstallationInfo setup.");
        }

    }

    public String getInstallationId() {
        return getSharedPreferences().getString(INSTALLATION_ID, "");
    }

    public String getFirstRunTimestamp() {
        return getSharedPreferences().getString(FIRST_RUN_TIMESTAMP, "");
    }

    public int getFirstRunVersionCode() {
        return getSharedPreferences().getInt(FIRST_RUN_VERSION_CODE, -1);
    }

    public String getLastRunTimestamp() {
        return getSharedPreferences().getString(LAST_RUN_TIMESTAMP, "");
    }

    public int getLastRunVersionCode() {
        return getSharedPreferences().getInt(LAST_RUN_VERSION_CODE, -1);
    }

    public int getCurrentAppVersionCode() {
        // Constant 1, so every comparison and every stored version code in this class uses 1.
        return 1;
    }


    private void storeLastRunData(String timestamp) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(LAST_RUN_TIMESTAMP, timestamp);
        editor.putInt(LAST_RUN_VERSION_CODE, getCurrentAppVersionCode());
        editor.apply();
    }

    public void reportVersionUpdatedIfNeeded(@NonNull TrackingService trackingService) {
        if (shouldReportVersionUpdate) {
            // Reports category Application, action Update and the current version code as the
            // label. The flag is not reset, so each call while it is set sends another event.
            trackingService.trackEvent(application, new TrackingEvent("Application", "Update", String.valueOf(getCurrentAppVersionCode())));
        }
    }

    // Private methods
    private void storeInstallationData(String timestamp) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The id is generated only here, so it stays the same on later runs until the preferences
        // are cleared.
        String randomUUID = UUID.randomUUID().toString();
        editor.putString(INSTALLATION_ID, randomUUID);
        editor.putString(FIRST_RUN_TIMESTAMP, timestamp);
        editor.putInt(FIRST_RUN_VERSION_CODE, getCurrentAppVersionCode());
        editor.apply();
    }

    private String generateTimestamp() {
        // Date only, with no time, so runs on the same day share a timestamp; on the first run the
        // same value is stored as both the first-run and the last-run date.
        return DateUtils.dateFormat(new Date(), "yyyy-MM-dd");
    }

    private SharedPreferences getSharedPreferences() {
        return application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
