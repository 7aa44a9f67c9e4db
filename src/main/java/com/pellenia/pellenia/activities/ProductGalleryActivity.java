/*
 * Shows a product's resources in a swipeable pager that starts at a given index. onCreate reads
 * the description and resource list from intent extras, builds the pager adapter, jumps to the
 * start index and shows or hides the description. A custom action-bar view holds a position title
 * that updates as the user swipes. Selecting a video opens its URL with ACTION_VIEW and records a
 * tracking event.
 */
package com.pellenia.pellenia.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.adapters.ProductFullScreenGalleryAdapter;
import com.pellenia.pellenia.fragments.GalleryFullScreenElementFragment;
import com.pellenia.pellenia.models.ProductResource;
import com.pellenia.pellenia.models.TrackingEvent;
import com.pellenia.pellenia.utils.ScreenUtils;
import com.pellenia.pellenia.utils.StringUtils;

import java.util.ArrayList;

public class ProductGalleryActivity extends ChildActivity implements GalleryFullScreenElementFragment.OnVideoSelectedFragmentInteractionListener {

    /**
     * These keys are shared with the launching screen. A missing index defaults to 0.
     */
    public static final String EXTRA_RESOURCES = "EXTRA_RESOURCES";
    public static final String EXTRA_RESOURCE_INDEX = "EXTRA_RESOURCE_INDEX";
    public static final String EXTRA_DESCRIPTION = "EXTRA_DESCRIPTION";

    private ArrayList<ProductResource> mResources;
    private String mDescription;
    private int mStartIndex;

    private TextView mTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_gallery);
        // Must run before updateGallery and updateDescription, which read the resources and
        // description it loads from the intent.
        onContentViewLoaded();

        mStartIndex = getIntent().getIntExtra(EXTRA_RESOURCE_INDEX, 0);
        updateGallery();
        updateDescription();
    }

    @NonNull
    @Override
    protected String getTrackingScreenName() {
        return "ProductGallery";
    }

    private void onContentViewLoaded() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setCustomView(R.layout.actionbar_custom_view_product_gallery);
            // Stored so setTitle can write into the custom view. Without an action bar it stays
            // null and titles go to the normal activity title.
            mTitleView = (TextView) supportActionBar.getCustomView().findViewById(R.id.tvTitle);
            supportActionBar.setDisplayShowTitleEnabled(false);
            supportActionBar.setDisplayShowCustomEnabled(true);
        }

        mDescription = getIntent().getStringExtra(EXTRA_DESCRIPTION);
        mResources = getIntent().getParcelableArrayListExtra(EXTRA_RESOURCES);
    }

    private void updateDescription() {
        TextView description = (TextView) findViewById(R.id.tvDescription);
        if (StringUtils.isNotEmpty(mDescription)) {
            description.setVisibility(View.VISIBLE);
            description.setText(mDescription);
        } else {
            description.setVisibility(View.GONE);
        }
    }

    private void updateGallery() {
        ViewPager productGallery = (ViewPager) findViewById(R.id.vpGallery);
        int screenWidthInPixels = ScreenUtils.getScreenWidthInPixels(getWindowManager());

        ProductFullScreenGalleryAdapter galleryAdapter = new ProductFullScreenGalleryAdapter(getSupportFragmentManager(), mResources, screenWidthInPixels);
        productGallery.setAdapter(galleryAdapter);
        productGallery.setCurrentItem(mStartIndex);
        productGallery.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Runs on every scroll frame with the 0-based index of the leftmost visible page.
                // Page 0 of 3 resources passes 1 and 3 to the title format.
                setTitle(generateTitle(position + 1));
            }

            @Override
            public void onPageSelected(int position) {}

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        // Sets the first title here because the listener only fires once the user scrolls. With
        // start index 2 and 5 resources, it passes 3 and 5.
        setTitle(generateTitle(mStartIndex + 1));
    }

    /**
     * Takes a 1-based position and the total resource count as format arguments.
     */
    private String generateTitle(int position) {
        return getResources().getString(R.string.title_activity_product_gallery_count, position, mResources.size());
    }

    @Override
    public void setTitle(CharSequence title) {
        if (mTitleView != null) {
            mTitleView.setText(title);
        } else {
            super.setTitle(title);
        }
    }

    @Override
    public void onVideoSelected(ProductResource resource) {
        // The video URL opens in whichever app handles ACTION_VIEW. The event is labelled with the
        // product description, which may be null.
        startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(resource.getUrl())));
        trackEvent(new TrackingEvent("ProductDetail",
                                    "ShownVideo",
                                    mDescription));
    }
}
