/*
 * Shows a searchable list of pickup points received through the launching intent and hands the
 * chosen one on to the map selection step. didLoadLayout loads the pickups into a
 * PickupSearchDrawer, binds the views, then wires the list adapter, the search view and the row
 * click listener. Each query change goes to the drawer, and updateFormInputs refreshes the list
 * and the empty-result message. A tap selects a pickup in the drawer and moves to the next step,
 * and an OK result from that step is passed back as this screen's result. mViewHolder and mDrawer
 * stay null until didLoadLayout runs, which is why every use is guarded.
 */
package com.pellenia.pellenia.activities.checkout.delivery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.activities.checkout.StepActivity;
import com.pellenia.pellenia.fragments.checkout.StepProductDetailFragment;
import com.pellenia.pellenia.models.checkout.form.CheckoutForm;
import com.pellenia.pellenia.models.checkout.network.Pickup;
import com.pellenia.pellenia.utils.CollectionUtils;
import com.pellenia.pellenia.views.checkout.PickupSearchDrawable;
import com.pellenia.pellenia.views.checkout.PickupSearchDrawer;

import java.util.ArrayList;

public class PickupListSelectionActivity extends StepActivity implements SearchView.OnQueryTextListener {

    @Nullable private ViewHolder mViewHolder;
    @Nullable private PickupSearchDrawable mDrawer;

    @Override protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        setTitle(null);

        Toolbar toolbar = ( Toolbar ) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult(requestCode, resultCode, data);

        // 2: request code of the pickup map selection step
        if(requestCode == REQUEST_EDIT_STEP_CHECKOUT) {
            // Only an OK result is forwarded and closes this screen; any other result leaves the
            // list open so another pickup can be chosen.
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
    }

    private void createListeners() {
        if ( mViewHolder != null ) {
            mViewHolder.pickupsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override public void onItemClick( AdapterView< ? > parent, View view, int position, long id ) {
                    onPickupSelected(position);
                }
            });
        }
    }

    /**
     * The drawer resolves the tapped position itself; the step advances only if the drawer reports
     * a selection afterwards, so a tap that selects nothing keeps the user on the list.
     */
    private void onPickupSelected( int position ) {
        if ( mDrawer != null ) {
            mDrawer.selectPickupAtPosition(position);
            if ( mDrawer.hasSelectedPickup() ) {
                goToNextStep();
            }
        }
    }

    @Override protected int getContentResource() {
        return R.layout.activity_pickup_list_selection;
    }

    @Override protected void didLoadLayout() {
        super.didLoadLayout();
        // The list is handed to the drawer as received, so the drawer sees null if the extra is
        // absent.
        ArrayList<Pickup> pickups = getIntent().getParcelableArrayListExtra(PickupMapSelectionActivity.EXTRA_PICKUPS);
        mDrawer = new PickupSearchDrawer(this);
        mDrawer.setPickups(pickups);

        // Must run after the layout is loaded, because the ViewHolder's field initializers look up
        // the views and would otherwise get nulls.
        mViewHolder = new ViewHolder();

        // The drawer is created first because the list adapter and the search listener both depend
        // on it.
        setupPickupLists(mViewHolder.pickupsList);
        setupSearchView(mViewHolder.searchView);
        createListeners();
    }

    @Override @Nullable protected StepProductDetailFragment getCartDetailFragment() {
        return null;
    }

    private void setupSearchView( @NonNull final SearchView searchView ) {
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getString(R.string.search_pickup));
        searchView.setFocusable(true);
        searchView.setIconifiedByDefault(false);
        searchView.requestFocusFromTouch();
    }

    @Override protected void restoreInstance( @Nullable Bundle savedInstanceState ) {

    }

    @Override protected void saveInputs( CheckoutForm checkout ) {

    }

    /**
     * The extra carries the drawer's unfiltered pickups, copied into a new ArrayList, so the next
     * screen gets every pickup whatever the current search; the extra is left out when that list
     * is empty.
     */
    @Override @Nullable protected Intent createNextActivityIntent() {
        Intent intent = new Intent(this, PickupMapSelectionActivity.class);

        if ( mDrawer != null ) {
            if ( CollectionUtils.isNotEmpty(mDrawer.getUnfilteredPickups()) ) {
                intent.putParcelableArrayListExtra(PickupMapSelectionActivity.EXTRA_PICKUPS,
                        new ArrayList<>(mDrawer.getUnfilteredPickups()));
            }

            if ( mDrawer.hasSelectedPickup() ) {
                intent.putExtra(PickupMapSelectionActivity.EXTRA_SELECTED_PICKUP, mDrawer.getSelectedPickup());
            }
        }

        return intent;
    }

    /**
     * Restores the drawer's last query into the search field, rebuilds and notifies the adapter,
     * then syncs the empty-result view with the result.
     */
    @Override protected void updateFormInputs() {
        if ( mViewHolder != null && mDrawer != null ) {
            // Detach the listener so restoring the query doesn't trigger a new search
            mViewHolder.searchView.setOnQueryTextListener(null);
            mViewHolder.searchView.setQuery(mDrawer.getLastQuery(), false);
            mViewHolder.searchView.setOnQueryTextListener(this);
        }

        if ( mDrawer != null ) {
            mDrawer.updatePickupSearchAdapter();
            mDrawer.getPickupSearchAdapter().notifyDataSetChanged();
        }

        if ( mDrawer != null && mViewHolder != null ) {
            // The empty view is shown only when the drawer's list is empty, but its text is
            // refreshed on every call, so it is already current the next time it appears.
            if ( mDrawer.isPickupListEmpty() ) {
                mViewHolder.emptySearchView.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.emptySearchView.setVisibility(View.GONE);
            }
            mViewHolder.emptySearchView.setText(mDrawer.getNoSearchMessage());
        }


    }

    @Override @Nullable protected ScrollView getScrollView() {
        return null;
    }

    @NonNull @Override protected String getTrackingScreenName() {
        return "CheckoutDeliveryPickupList";
    }

    /**
     * Returns null until didLoadLayout has created the ViewHolder.
     */
    @Override @Nullable public ViewGroup getAnimationRootView() {
        return mViewHolder != null ? mViewHolder.animationRoot : null;
    }

    private void setupPickupLists(@NonNull final ListView listView ) {
        if ( mDrawer != null ) {
            mDrawer.updatePickupSearchAdapter();
            listView.setAdapter(mDrawer.getPickupSearchAdapter());
        }
    }

    /**
     * Returning false leaves submission to the SearchView's default handling; filtering already
     * happens on each text change.
     */
    @Override public boolean onQueryTextSubmit( String query ) {
        return false;
    }

    /**
     * Every keystroke updates the drawer's query and refreshes the whole screen, and returning
     * true marks the change as handled.
     */
    @Override public boolean onQueryTextChange( String newText ) {
        if ( mDrawer != null ) {
            mDrawer.setQuery(newText);
            updateFormInputs();
        }
        return true;
    }

    /**
     * Each field is resolved once, when the holder is constructed, against the activity's current
     * layout.
     */
    private class ViewHolder {
        private final ListView pickupsList =
                ( ( ListView  ) PickupListSelectionActivity.this.findViewById(R.id.lvPickups));

        private final SearchView searchView =
                ( ( SearchView ) PickupListSelectionActivity.this.findViewById(R.id.svSearchPickups));

        private final ViewGroup animationRoot =
                ( ( ViewGroup ) PickupListSelectionActivity.this.findViewById(R.id.vgAnimationGroup));

        private final TextView emptySearchView =
                ( ( TextView ) PickupListSelectionActivity.this.findViewById(R.id.tvNoSearch));

        public ViewHolder() {
        }
    }
}
