package com.pellenia.pellenia.activities;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.utils.StringUtils;

/**
 * Activity that wraps its content inside a common child layout.
 * It extends from {@link PelleniaActivity} and uses most of its behavior.
 * It adds the following:
 * - Content view layout: The view layout for the main activity you want to display (this activity will
 * be wrapped by this parent)
 * - {@link ActionBar} styling support: An up navigation button and an optional subtitle.
 */
public abstract class ChildActivity extends PelleniaActivity {

    @Nullable
    private ViewGroup mContentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent's setContentView is called here because the override below inflates into
        // mContentView, which is still null at this point.
        super.setContentView(R.layout.activity_child);

        // Looked up only after the wrapper layout is in place.
        mContentView = getContentContainer();

        // Enables up navigation and sets the subtitle, if any
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            configureChildActionBar(actionBar);
        }

        setupContentViewHolder();
        showContentView();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Before onCreate sets mContentView, calls are silently ignored. Subclasses must call
        // setContentView after super.onCreate.
        if (mContentView != null) {
            // First of all remove all views.
            mContentView.removeAllViews();
            // Replaces content frame contents with the given layout.
            getLayoutInflater().inflate(layoutResID, mContentView);
        }
    }

    @Override
    public void setSupportActionBar(@Nullable Toolbar toolbar) {
        // A toolbar set later replaces the action bar, so up navigation and the subtitle are
        // applied again.
        super.setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            configureChildActionBar(actionBar);
        }
    }

    /**
     * Enables up navigation and sets the subtitle given by subclasses through {@link #getSubtitle()}.
     */
    private void configureChildActionBar(@NonNull ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        String subtitle = getSubtitle();
        // A null or empty subtitle leaves the current subtitle unchanged.
        if (StringUtils.isNotEmpty(subtitle)) {
            actionBar.setSubtitle(subtitle);
        }
    }

    /**
     * @return the ActionBar subtitle, or null for none.
     */
    @Nullable
    protected String getSubtitle() {
        return null;
    }

    /**
     * These containers come from activity_child and take the place of the parent's containers for
     * the loading, error and content states.
     */
    @Override
    protected View getNetworkErrorContainer() {
        return findViewById(R.id.childNetworkErrorContainer);
    }

    @Override
    protected View getErrorContainer() {
        return findViewById(R.id.childErrorContainer);
    }

    @Override
    protected View getLoadingContainer() {
        return findViewById(R.id.childLoadingContainer);
    }

    @Override
    protected ViewGroup getContentContainer() {
        return (ViewGroup) findViewById(R.id.childContentContainer);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Home finishes this activity and does not navigate to a declared parent.
        if (item.getItemId() == android.R.id.home) {
            // Same as go back when clicking the back button
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
