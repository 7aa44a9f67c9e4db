/*
 * Edits the sort and filter choices passed in by the caller and hands them back as the activity
 * result. The intent's sort becomes one section and its filter list another in a sectioned list,
 * with a footer row that resets all filters. Tapping a filter opens a multi-choice dialog, and
 * tapping the sort opens a single-choice dialog. Both dialogs change the model objects in place
 * and refresh the list. The done menu item tracks each filter with selections, puts the edited
 * objects in the result intent under the same keys, and finishes.
 */
package com.pellenia.pellenia.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.adapters.FiltersAdapter;
import com.pellenia.pellenia.adapters.SectionedListAdapter;
import com.pellenia.pellenia.models.Filter;
import com.pellenia.pellenia.models.FilterOption;
import com.pellenia.pellenia.models.ProductList;
import com.pellenia.pellenia.models.Sort;
import com.pellenia.pellenia.models.TrackingEvent;
import com.pellenia.pellenia.utils.AlertDialogUtils;
import com.pellenia.pellenia.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FiltersActivity extends ChildActivity {

    public static final String EXTRA_FILTERS = "EXTRA_FILTERS";
    public static final String EXTRA_SORT = "EXTRA_SORT";
    /**
     * Both fields hold the objects read from the intent. The dialogs change them in place, and
     * applySortAndFilters returns them.
     */
    private ArrayList<Filter> mFilters;
    private Sort mSort;
    private SectionedListAdapter mSectionedListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_filters);
        ListView listViewFilters = (ListView) findViewById(R.id.listViewFilters);

        mSectionedListAdapter = new SectionedListAdapter(this, R.layout.list_header_item);
        // The section titles are also the keys the click listener uses to tell a filter row from
        // the sort row.
        String filterBy = getString(R.string.filterby);
        String sortBy = getString(R.string.sortby);

        // Adds sort by section.
        addSortBySection(sortBy);

        // Adds filter by section.
        addFilterBySection(filterBy);

        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.filter_footer_item, null);

        // Added before setAdapter, which older platform versions require for footer views.
        listViewFilters.addFooterView(footerView, mFilters, true);
        listViewFilters.setAdapter(mSectionedListAdapter);

        listViewFilters.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer comes after every adapter row, so its position equals getCount().
                // With 4 rows, positions 0 to 3 are rows and position 4 is the reset footer.
                if (position < mSectionedListAdapter.getCount()) {
                    String section = mSectionedListAdapter.getSection(position);

                    if (filterBy.equals(section)) {
                        Filter filter = (Filter) mSectionedListAdapter.getItem(position);
                        showFilterByAlertDialog(filter, filter.getName(FiltersActivity.this));
                    } else {
                        // Any row outside the filter section belongs to the sort section, which
                        // exists only when a sort was passed in.
                        showSortByAlertDialog(mSort.getName(FiltersActivity.this));
                    }
                } else {
                    // The reset filters button was clicked.
                    ProductList.resetFilters(mFilters);
                    // Redraws the rows so they reflect the reset filters.
                    mSectionedListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @NonNull
    @Override
    protected String getTrackingScreenName() {
        return "Filters";
    }

    /**
     * Shows filter by AlertDialog to change filter's options.
     *
     * @param filter the filter that will be updated.
     * @param filterBy the filter name.
     */
    private void showFilterByAlertDialog(Filter filter, String filterBy) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(filterBy);
        boolean[] checkedItems = filter.getOptionsAsCheckedArray();

        // No click listener is given, so checks are tracked only by the dialog's list, and nothing
        // changes until OK is pressed.
        builder.setMultiChoiceItems(filter.getOptionsNamesAsArray(), checkedItems, null);

        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        SparseBooleanArray checkedItemPositions = ((AlertDialog) dialog).getListView().getCheckedItemPositions();
                        List<FilterOption> options = filter.getOptions();
                        // Copies each row's checked state to the option at the same index, and
                        // rows with no entry read as false. Cancel skips this loop, leaving the
                        // options untouched.
                        for (int i = 0; i < options.size(); i++) {
                            options.get(i).setSelected(checkedItemPositions.get(i));
                        }
                        mSectionedListAdapter.notifyDataSetChanged();
                    }
                }
        );

        builder.setNegativeButton(android.R.string.cancel, null);

        AlertDialog alert = builder.create();
        alert.show();
        // Button colours are set after show(), since the dialog's buttons exist only once it is
        // shown.
        AlertDialogUtils.setButtonsColors(this, alert);
    }

    private void showSortByAlertDialog(String sortBy) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(sortBy);

        // The current selection is pre-checked. Picking a row applies it at once and dismisses the
        // dialog, with no OK step.
        builder.setSingleChoiceItems(mSort.getOptionsNamesAsArray(this), mSort.getSelectedOptionIndex(),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // The 'item' argument contains the index position
                        // of the selected item
                        mSort.setSelectedOption(mSort.getOptions()[item]);
                        mSectionedListAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void addSortBySection(String sortBy) {
        // With no sort extra, no sort section is added and mSort stays null.
        mSort = getIntent().getParcelableExtra(EXTRA_SORT);

        if (mSort != null) {
            FiltersAdapter sortAdapter = new FiltersAdapter(this, Arrays.asList(mSort));
            mSectionedListAdapter.addSection(sortBy, sortAdapter);
        }
    }

    private void addFilterBySection(String filterBy) {
        mFilters = getIntent().getParcelableArrayListExtra(EXTRA_FILTERS);

        // A null or empty filter list adds no section.
        if (CollectionUtils.isNotEmpty(mFilters)) {
            FiltersAdapter filtersAdapter = new FiltersAdapter(this, mFilters);
            mSectionedListAdapter.addSection(filterBy, filtersAdapter);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_filters, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == R.id.action_done) {
            // Tracking runs before finishing so the events reflect the final choices.
            trackAppliedFilters();
            applySortAndFilters();

            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void trackAppliedFilters() {
        // One event is sent per filter that has at least one selected option. For example, two
        // filters with selections send two events.
        if (CollectionUtils.isNotEmpty(mFilters)) {
            for (Filter filter : mFilters) {
                if (filter.hasSelectedOptions()) {
                    trackEvent(new TrackingEvent("Result", "Filter", filter.getName(this)));
                }
            }
        }
    }

    private void applySortAndFilters() {
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        // Empty filters and a null sort are left out of the result, so the caller must handle
        // missing extras.
        if (CollectionUtils.isNotEmpty(mFilters)) {
            extras.putParcelableArrayList(EXTRA_FILTERS, mFilters);
        }
        if (mSort != null) {
            extras.putParcelable(EXTRA_SORT, mSort);
        }
        intent.putExtras(extras);
        // The edits are returned as RESULT_OK. Leaving by the up button finishes without a result,
        // so the edits are discarded.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
