/*
 * Base class for top-level screens that host their content inside a navigation drawer. onCreate
 * inflates the drawer base layout, then the overridden setContentView places subclass layouts into
 * its content frame, so subclasses must call setContentView only after super.onCreate has built
 * mViewHolder. The drawer lists a fixed set of five screens, each with an intent; a click opens it
 * through openIntent, and onResume highlights the entry whose intent targets the current class.
 * The drawer toggle drives the arrow icon and consumes home-button taps.
 */
package com.pellenia.pellenia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.adapters.DrawerItemsAdapter;
import com.pellenia.pellenia.models.DrawerItem;

import java.util.ArrayList;
import java.util.List;

public abstract class RootActivity extends PelleniaActivity {

    private DrawerItemsAdapter mDrawerItemsAdapter;
    private ActionBarDrawerToggle mActionBarDrawerToggle;
    private List<DrawerItem> mDrawerItems;
    private ViewHolder mViewHolder;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Calls the superclass method to skip this class's override, which would try to inflate
        // into a content frame that does not exist yet.
        super.setContentView(R.layout.navigation_drawer_base_layout);
        setupContentViewHolder();

        // The ViewHolder's field initializers call findViewById, so it can only be built after the
        // base layout is inflated.
        mViewHolder = new ViewHolder();

        final DrawerArrowDrawable drawerArrowDrawable = new DrawerArrowDrawable(this);
        drawerArrowDrawable.setColor(ContextCompat.getColor(this, android.R.color.white));

        // The toggle's slide callback is replaced so the white arrow drawable follows the drawer,
        // with progress 0 when closed and 1 when fully open.
        mActionBarDrawerToggle = new ActionBarDrawerToggle(this, mViewHolder.drawerLayout, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                drawerArrowDrawable.setProgress(slideOffset);
            }
        };

        // Registering the toggle as listener is what routes the slide events to the arrow.
        mViewHolder.drawerLayout.setDrawerListener(mActionBarDrawerToggle);
        mViewHolder.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        mDrawerItems = buildDrawerItems();
        mDrawerItemsAdapter = new DrawerItemsAdapter(this, mDrawerItems);
        mViewHolder.leftDrawer.setAdapter(mDrawerItemsAdapter);
        mViewHolder.leftDrawer.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The click position indexes mDrawerItems directly, relying on the adapter
                        // showing that same list in the same order.
                        final DrawerItem item = mDrawerItems.get(position);
                        openIntent(item.getIntent());
                    }
                });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(drawerArrowDrawable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Compares each entry's target class name with this activity's canonical name and selects
        // the first match; with no match the selection is left as it was.
        for (int i = 0; i < mDrawerItems.size(); i++) {
            if (mDrawerItems.get(i).getIntent().getComponent().getClassName().equals(getClass().getCanonicalName())) {
                mDrawerItemsAdapter.setSelectedPosition(i);
                mDrawerItemsAdapter.notifyDataSetChanged();
                break;
            }
        }
        // Closing on each resume means a screen reached from the drawer shows its content rather
        // than the open drawer.
        mViewHolder.drawerLayout.closeDrawer(mViewHolder.leftDrawer);
    }

    @Override
    public void setContentView(@LayoutRes final int layoutResID) {
        // Clearing the frame first makes a repeated call replace the layout instead of stacking a
        // second one.
        mViewHolder.contentFrame.removeAllViews();
        getLayoutInflater().inflate(layoutResID, mViewHolder.contentFrame);
    }

    @NonNull
    private List<DrawerItem> buildDrawerItems() {
        final List<DrawerItem> items = new ArrayList<>();
        items.add(new DrawerItem(getString(R.string.title_activity_home), R.drawable.ic_home_black_24dp, R.drawable.ic_home_selected_24dp, new Intent(RootActivity.this, HomeActivity.class)));
        items.add(new DrawerItem(getString(R.string.title_activity_categories), R.drawable.ic_list_black_24dp, R.drawable.ic_list_selected_24dp, new Intent(RootActivity.this, CategoriesActivity.class)));
        items.add(new DrawerItem(getString(R.string.title_activity_search), R.drawable.ic_search_black_24dp, R.drawable.ic_search_selected_24dp, new Intent(RootActivity.this, SearchActivity.class)));
        items.add(new DrawerItem(getString(R.string.title_activity_history), R.drawable.ic_history_black_24dp, R.drawable.ic_history_selected_24dp, new Intent(RootActivity.this, HistoryActivity.class)));
        items.add(new DrawerItem(getString(R.string.title_activity_stores), R.drawable.ic_place_black_24dp, R.drawable.ic_place_selected_24dp, new Intent(RootActivity.this, StoresActivity.class)));
        return items;
    }

    protected void openIntent(final Intent intent) {
        // The drawer closes even when the intent is null and nothing is started.
        mViewHolder.drawerLayout.closeDrawer(mViewHolder.leftDrawer);
        if (intent != null) {
            // setFlags replaces any flags already on the intent; single-top reuses the target when
            // it is already on top instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    protected void closeDrawer() {
        mViewHolder.drawerLayout.closeDrawer(mViewHolder.leftDrawer);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final boolean ret;
        // When the toggle handles the home button the soft keyboard is hidden; other items fall
        // through to the superclass.
        if (mActionBarDrawerToggle.onOptionsItemSelected(item)) {
            hideSoftKeyboard();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * These lookups use ids from the base drawer layout, so they resolve whatever layout a
     * subclass puts into the content frame.
     */
    @Override
    protected View getNetworkErrorContainer() {
        return findViewById(R.id.rootNetworkErrorContainer);
    }

    @Override
    protected View getErrorContainer() {
        return findViewById(R.id.rootErrorContainer);
    }

    @Override
    protected View getLoadingContainer() {
        return findViewById(R.id.rlLoading);
    }

    @Override
    protected ViewGroup getContentContainer() {
        return (ViewGroup) findViewById(R.id.content_frame);
    }

    /**
     * Resolves the frame, drawer and list views once, when the holder is constructed.
     */
    private class ViewHolder {
        private final FrameLayout contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        private final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        private final ListView leftDrawer = (ListView) findViewById(R.id.left_drawer);
    }
}
