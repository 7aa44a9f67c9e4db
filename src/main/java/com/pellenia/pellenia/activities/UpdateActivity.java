/*
 * Shows an update prompt whose text, button titles and link all come from intent extras. A button
 * whose title is missing or empty is hidden and has no listener. The negative action, and Back
 * when a negative title exists, stores the current time in epoch milliseconds under
 * PREFS_TIMESTAMP in private preferences, then closes. The positive action opens the link with
 * ACTION_VIEW and leaves the prompt open. The screen has no loading, error or network-error views
 * of its own, so those overrides do nothing or return null.
 */
package com.pellenia.pellenia.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.utils.StringUtils;

import java.util.Date;

public class UpdateActivity extends PelleniaActivity {

    /**
     * Keys for the intent extras that fill in the prompt's text, button titles and the link opened
     * by the positive button.
     */
    public final static String        EXTRA_MESSAGE          = "UpdateActivity.extra.message";
    public final static String        EXTRA_NEGATIVE_TITLE   = "UpdateActivity.extra.negative.title";
    public final static String        EXTRA_POSITIVE_TITLE   = "UpdateActivity.extra.positive.title";
    public final static String        EXTRA_POSITIVE_ACTION  = "UpdateActivity.extra.positive.action";

    /**
     * Name and key of the private preferences where the time of the last decline is stored.
     */
    public final static String PREFS_NAME = "UpdateActivity.sharedPreferences.name";
    public final static String PREFS_TIMESTAMP = "UpdateActivity.sharedPreferences.timestamp";

    @Override
    @NonNull
    protected String getTrackingScreenName() {
        return "VersionUpdate";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        setupActionBarLogo();
        showUpdateMessage();
        showPositiveButton();
        showNegativeButton();
    }

    private void setupActionBarLogo() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.actionbar_custom_view_home);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
        }
    }

    private void showUpdateMessage() {
        final String message = getIntent().getStringExtra(EXTRA_MESSAGE);
        final TextView messageView = (TextView)findViewById(R.id.tvUpdateMessage);
        messageView.setText(message);
    }

    private void showNegativeButton() {
        final String negativeTitle = getIntent().getStringExtra(EXTRA_NEGATIVE_TITLE);
        final Button negativeTitleButton = (Button)findViewById(R.id.bUpdateNegativeAction);
        // The title is set before the check, so an empty title leaves a blank button, which is
        // then hidden.
        negativeTitleButton.setText(negativeTitle);
        if (StringUtils.isNotEmpty(negativeTitle)) {
            negativeTitleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    onNegativeActionClick();
                }
            });
        } else {
            negativeTitleButton.setVisibility(View.GONE);
        }
    }

    private void showPositiveButton() {
        final String positiveTitle = getIntent().getStringExtra(EXTRA_POSITIVE_TITLE);
        final Button positiveTitleButton = (Button)findViewById(R.id.bUpdatePositiveAction);
        positiveTitleButton.setText(positiveTitle);
        // Same rule as the negative button: no title means no click handling and no visible
        // button.
        if (StringUtils.isNotEmpty(positiveTitle)) {
            positiveTitleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    onPositiveActionClicked();
                }
            });
        } else {
            positiveTitleButton.setVisibility(View.GONE);
        }
    }

    private void onNegativeActionClick() {
        final SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // Date.getTime gives milliseconds since the epoch. commit writes synchronously, so the
        // value is stored before finish runs.
        editor.putLong(PREFS_TIMESTAMP, new Date().getTime());
        editor.commit();
        finish();
    }

    private void onPositiveActionClicked() {
        final String positiveAction = getIntent().getStringExtra(EXTRA_POSITIVE_ACTION);
        // A missing or empty link makes the button do nothing, and the prompt stays on screen.
        if (StringUtils.isNotEmpty(positiveAction)) {
            // ACTION_VIEW with the parsed URI lets the system pick an app that can open it.
            final Intent goApplicationStore = new Intent(Intent.ACTION_VIEW, Uri.parse(positiveAction));
            try {
                startActivity(goApplicationStore);
            } catch (ActivityNotFoundException e) {
                // No app on the device opens the link; the prompt stays.
            }
        }
    }

    /**
     * The prompt is built entirely from intent extras and never loads anything, so the base
     * class's view-state hooks do nothing here.
     */
    @Override
    protected void showLoadingContentView() {
        // Do nothing
    }

    @Override
    protected void showContentView() {
        // Do nothing
    }

    @Override
    protected void showNetworkErrorView() {
        // Do nothing
    }

    /**
     * No error, loading or content containers exist in this layout, so each getter returns null.
     */
    @Override
    protected View getNetworkErrorContainer() {
        return null;
    }

    @Override
    protected View getErrorContainer() {
        return null;
    }

    @Override
    protected View getLoadingContainer() {
        return null;
    }

    @Override
    protected ViewGroup getContentContainer() {
        return null;
    }

    @Override
    public void onBackPressed() {
        final String negativeTitle = getIntent().getStringExtra(EXTRA_NEGATIVE_TITLE);
        // Back behaves like the negative button when that button is shown, so it records the
        // decline time. Without a negative button, Back just closes the screen and nothing is
        // stored.
        if (StringUtils.isNotEmpty(negativeTitle)) {
            onNegativeActionClick();
        } else {
            finish();
        }
    }

}
