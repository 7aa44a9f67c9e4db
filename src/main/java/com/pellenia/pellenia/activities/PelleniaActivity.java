/*
 * Base behaviour for the app's activities: screen tracking on every start, event tracking, a shake
 * detector that opens the app preferences panel outside release builds, and switching among four
 * state views (content, loading, error and network error). The state views are reached through a
 * holder that setupContentViewHolder builds from the four abstract container getters, so a
 * subclass must have its layout in place before calling it. Until then, every error setter and
 * show method does nothing because the holder is null. The two retry buttons forward to
 * onErrorButtonClick and onNetworkErrorButtonClick, which do nothing unless overridden.
 */
package com.pellenia.pellenia.activities;

import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellenia.pellenia.PelleniaApplication;
import com.pellenia.pellenia.R;
import com.pellenia.pellenia.di.ApplicationComponent;
import com.pellenia.pellenia.models.Stoppable;
import com.pellenia.pellenia.models.TrackingEvent;
import com.pellenia.pellenia.network.TrackingService;
import com.pellenia.pellenia.repository.Repository;
import com.pellenia.pellenia.utils.BuildTypeUtils;
import com.pellenia.pellenia.utils.DeepLinkingUrisUtils;
import com.pellenia.pellenia.utils.Logger;
import com.squareup.seismic.ShakeDetector;

/**
 * Abstraction of necessary features that must be handled in every activity of the app.
 */
public abstract class PelleniaActivity extends AppCompatActivity implements ShakeDetector.Listener {
    private static final String LOG_TAG = "PelleniaActivity";

    /**
     * Null until setupContentViewHolder runs; every method that uses it checks for null first.
     */
    @Nullable
    private ContentViewHolder mContentHolder;

    /**
     * Created only when shakes should open preferences, so later uses check it for null.
     */
    @Nullable
    private ShakeDetector shakeDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (shouldAddOpenAppPreferencesOnDeviceShake()) {
            shakeDetector = new ShakeDetector(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Logger.i(LOG_TAG, getClass().getSimpleName() + ".onResume");

        if (shakeDetector != null) {
            final SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            // Listening starts on resume and stops in onPause, so the sensor is not used while the
            // activity is in the background.
            shakeDetector.start(sensorManager);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Because this runs in onStart, the screen view is tracked each time the activity becomes
        // visible again, not only on creation.
        trackScreenViewName();
    }

    protected void trackScreenViewName() {
        getTrackingService().trackScreenView((PelleniaApplication) getApplication(), getTrackingScreenName());
    }

    @Override
    protected void onPause() {
        if (shakeDetector != null) {
            // Stopped before super.onPause, matching the start in onResume.
            shakeDetector.stop();
        }

        super.onPause();
    }

    /**
     * This method can be overriden for those pages that doesn't have to show the preferences page.
     *
     * @return true if shakes should be shown, false otherwise.
     */
    protected boolean shouldAddOpenAppPreferencesOnDeviceShake() {
        return !BuildTypeUtils.isRelease();
    }

    @Override
    public void hearShake() {
        if (shouldAddOpenAppPreferencesOnDeviceShake()) {
            // The preferences panel is opened through a deep-link URI rather than an explicit
            // activity class.
            final Intent intent =
                    new Intent(Intent.ACTION_VIEW, DeepLinkingUrisUtils.getOpenAppPreferencesPanelUri(this));
            startActivity(intent);
        }
    }

    protected void trackEvent(TrackingEvent event) {
        getTrackingService().trackEvent((PelleniaApplication) getApplication(), event);
    }

    @NonNull
    protected abstract String getTrackingScreenName();

    public TrackingService getTrackingService() {
        return TrackingService.getInstance();
    }

    public ApplicationComponent getApplicationComponent() {
        // Casts the application to PelleniaApplication, as both tracking calls also do, so any
        // other application class makes these calls throw.
        return ((PelleniaApplication) getApplication()).getApplicationComponent();
    }

    /**
     * Field initializers run in declaration order when the holder is built, calling the four
     * container getters and then looking up child views inside the error and network-error
     * containers; if either of those two is null, building the holder throws.
     */
    private class ContentViewHolder {
        private final ViewGroup contentView = getContentContainer();
        private final View loadingView = getLoadingContainer();

        private final View errorView = getErrorContainer();
        private final View networkErrorView = getNetworkErrorContainer();

        private final TextView errorTitle = (TextView) errorView.findViewById(R.id.childErrorTitle);
        private final TextView errorDescription = (TextView) errorView.findViewById(R.id.childErrorDescription);
        private final ImageView errorImage = (ImageView) errorView.findViewById(R.id.childErrorImage);
        private final Button errorButton = (Button) errorView.findViewById(R.id.childRetry);

        private final Button networkErrorButton = (Button) networkErrorView.findViewById(R.id.networkErrorRetry);
    }

    protected abstract ViewGroup getContentContainer();

    protected abstract View getLoadingContainer();

    protected abstract View getErrorContainer();

    protected abstract View getNetworkErrorContainer();

    /**
     * Call this only after the layout holding the containers is set, since building the holder
     * looks the views up immediately.
     */
    protected void setupContentViewHolder() {
        mContentHolder = new ContentViewHolder();

        mContentHolder.errorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onErrorButtonClick();
            }
        });

        mContentHolder.networkErrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNetworkErrorButtonClick();
            }
        });
    }

    /**
     * Like the other error setters, this is ignored while the holder has not been built.
     */
    protected void setErrorImage(@DrawableRes int resource) {
        if (mContentHolder != null) {
            mContentHolder.errorImage.setImageResource(resource);
        }
    }

    protected void setErrorTitle(@StringRes int resource) {
        if (mContentHolder != null) {
            mContentHolder.errorTitle.setText(resource);
        }
    }

    protected void setErrorDescription(@StringRes int resource) {
        if (mContentHolder != null) {
            mContentHolder.errorDescription.setText(resource);
        }
    }

    protected void setErrorButtonText(@StringRes int resource) {
        if (mContentHolder != null) {
            mContentHolder.errorButton.setText(resource);
        }
    }

    /**
     * The default does nothing; subclasses override it to give the retry button an action.
     */
    protected void onErrorButtonClick() {
    }

    protected void onNetworkErrorButtonClick() {
    }

    protected void showNetworkErrorView() {
        updateVisibilities(View.GONE, View.GONE, View.VISIBLE, View.GONE);
    }

    protected void showErrorView() {
        updateVisibilities(View.GONE, View.VISIBLE, View.GONE, View.GONE);
    }

    protected void showLoadingContentView() {
        updateVisibilities(View.GONE, View.GONE, View.GONE, View.VISIBLE);
    }

    protected void showContentView() {
        updateVisibilities(View.VISIBLE, View.GONE, View.GONE, View.GONE);
    }

    /**
     * Arguments are in the order content, error, network error, loading; each show method above
     * makes exactly one of the four visible.
     */
    private void updateVisibilities(int contentVisibility, int errorVisibility, int networkErrorVisibility,
                                    int loadingVisibility) {
        // Without a holder, the visibilities are left unchanged.
        if (mContentHolder != null) {
            mContentHolder.contentView.setVisibility(contentVisibility);
            mContentHolder.errorView.setVisibility(errorVisibility);
            mContentHolder.networkErrorView.setVisibility(networkErrorVisibility);
            mContentHolder.loadingView.setVisibility(loadingVisibility);
        }
    }

    /**
     * This method will hide the softkeyboard.
     */
    public void hideSoftKeyboard() {
        // getCurrentFocus can return null when nothing has focus, and the overload below ignores
        // null.
        hideSoftKeyboard(getCurrentFocus());
    }

    /**
     * This method will hide the soft keyboard,
     * given a view that can help access the current InputMethodManager
     *
     * @param view a view used to reach the InputMethodManager and its window token
     */
    public void hideSoftKeyboard(View view) {
        if (view != null) {
            final InputMethodManager inputMethodManager =
                    (InputMethodManager) view.getContext().getSystemService(INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                // Passing 0 asks for no extra hide conditions.
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Null-tolerant stop for objects that may never have been created.
     */
    protected void safeStop(Stoppable stoppable) {
        if (stoppable != null) {
            stoppable.stop();
        }
    }

    /**
     * The same null check for repositories, which are stopped through their own type.
     */
    protected void safeStop(Repository repo) {
        if (repo != null) {
            repo.stop();
        }
    }
}
