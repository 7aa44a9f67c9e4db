/*
 * Application entry point that builds the dependency-injection component and then starts crash
 * reporting, Localytics, Google Analytics and the Facebook SDK when the process is created. The
 * component is built before any tracker, so getApplicationComponent works even if tracker setup
 * fails. Each setup method catches its own exceptions, so one failing library does not stop the
 * others. The outer catch in onCreate therefore only sees failures from the installation
 * repository calls. The analytics tracker is kept in a field and may stay null.
 */
package com.pellenia.pellenia;

import android.app.Application;
import android.support.annotation.Nullable;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.FacebookSdk;
import com.pellenia.pellenia.di.ApplicationComponent;
import com.pellenia.pellenia.di.ApplicationModule;
import com.pellenia.pellenia.di.DaggerApplicationComponent;
import com.pellenia.pellenia.network.TrackingService;
import com.pellenia.pellenia.repository.InstallationInfoRepository;
import com.pellenia.pellenia.utils.BuildTypeUtils;
import com.pellenia.pellenia.utils.Logger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.localytics.android.Localytics;
import com.localytics.android.LocalyticsActivityLifecycleCallbacks;

import io.fabric.sdk.android.Fabric;

public class PelleniaApplication extends Application {

    private static final String LOG_TAG = "PelleniaApplication";

    /**
     * Stays null when Google Analytics setup throws, which is why its getter is marked Nullable.
     */
    private Tracker mTracker;
    private ApplicationComponent applicationComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        // Built outside the try block so the component is always set, even when a tracker fails to
        // start.
        initializeInjector();

        try {
            InstallationInfoRepository installationInfoRepository = new InstallationInfoRepository(this);
            setupCrashlytics(installationInfoRepository.getInstallationId());
            setupLocalytics();
            setupGoogleAnalytics();
            setupFacebook();

            // Report version update.
            installationInfoRepository.reportVersionUpdatedIfNeeded(TrackingService.getInstance());

        } catch (Exception ex) {
            Logger.exception(LOG_TAG, "Error setting up the trackers", ex);
        }
    }

    private void initializeInjector() {
        applicationComponent = DaggerApplicationComponent.builder()
                .applicationModule(new ApplicationModule())
                .build();
    }

    public ApplicationComponent getApplicationComponent() {
        return applicationComponent;
    }

    private void setupFacebook() {
        FacebookSdk.sdkInitialize(this);
    }

    private void setupGoogleAnalytics() {
        try {
            GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(this);
            // The dispatch period is in seconds, so hits are batched and sent every 1800 s, that
            // is every 30 minutes.
            googleAnalytics.setLocalDispatchPeriod(1800);

            mTracker = googleAnalytics.newTracker(getString(R.string.ANALYTICS_TRACKING_ID));
            mTracker.enableExceptionReporting(true);
            mTracker.enableAdvertisingIdCollection(true);
            // Automatic activity tracking is off, so screen hits are sent only where code sends
            // them explicitly.
            mTracker.enableAutoActivityTracking(false);
        } catch (Exception ex) {
            Logger.exception(LOG_TAG, "Error setting up Google Analytics", ex);
        }
    }

    private void setupLocalytics() {
        try {
            // Localytics logging follows the build type and is on only for debug builds.
            Localytics.setLoggingEnabled(BuildTypeUtils.isDebug());
            // Registering the lifecycle callbacks hooks Localytics into every activity's lifecycle
            // without code in each activity.
            registerActivityLifecycleCallbacks(new LocalyticsActivityLifecycleCallbacks(this));
            Localytics.setPushDisabled(false);
        } catch (Exception ex) {
            Logger.exception(LOG_TAG, "Error setting up Localytics", ex);
        }
    }

    /**
     * Crash reporting is disabled in debug builds. Fabric.with must run before
     * Crashlytics.getInstance, which returns the kit registered there, so that the installation id
     * can be set as the user identifier.
     */
    private void setupCrashlytics(String installationId) {
        try {
            // Crashlytics - From fabric.io
            Crashlytics crashlyticsKit = new Crashlytics.Builder()
                    .core(new CrashlyticsCore.Builder().disabled(BuildTypeUtils.isDebug()).build())
                    .build();

            // Initialize Fabric with the debug-disabled crashlytics.
            Fabric.with(this, crashlyticsKit);

            // Set user identifier.
            Crashlytics.getInstance().core.setUserIdentifier(installationId);

        } catch (Exception ex) {
            Logger.exception(LOG_TAG, "Error setting up Crashlytics", ex);
        }
    }

    @Nullable
    public Tracker getGoogleAnalyticsTracker() {
        return mTracker;
    }
}
