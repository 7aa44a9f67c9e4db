/*
 * Shows the order confirmation screen after a purchase, built from the sale id and checkout form
 * passed in the launching Intent. onCreate reads both, builds a ThanksDrawer that supplies every
 * displayed string, sends analytics events, wires the buttons and asks for the Google Map
 * asynchronously. Filling the views waits for onMapReady, which calls loadThanks and then either
 * the pickup or the shipping branch. The download button captures the screen into a PNG in the
 * public Pictures folder, and both Continue and Back restart HomeActivity in a cleared task.
 */
package com.pellenia.pellenia.activities.checkout;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pellenia.pellenia.PelleniaApplication;
import com.pellenia.pellenia.R;
import com.pellenia.pellenia.activities.ChildActivity;
import com.pellenia.pellenia.activities.HomeActivity;
import com.pellenia.pellenia.models.TrackingEvent;
import com.pellenia.pellenia.models.TrackingProduct;
import com.pellenia.pellenia.models.TrackingPurchase;
import com.pellenia.pellenia.models.checkout.form.CheckoutForm;
import com.pellenia.pellenia.models.checkout.form.Delivery;
import com.pellenia.pellenia.network.ImageRequest;
import com.pellenia.pellenia.utils.Logger;
import com.pellenia.pellenia.utils.StringUtils;
import com.pellenia.pellenia.views.checkout.ThanksDrawable;
import com.pellenia.pellenia.views.checkout.ThanksDrawer;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ThanksActivity extends ChildActivity implements OnMapReadyCallback{

    public static final String EXTRA_SALE_ID = "EXTRA_SALE_ID";
    public static final String EXTRA_CHECKOUT = "EXTRA_CHECKOUT";

    private static final String LOG_TAG = "ThanksActivity";
    /**
     * Default for the sale id extra, so a missing extra can be told apart from a real id.
     */
    private static final long INVALID_SALE_ID = -1;

    private ImageView mProductImage;
    private ProgressBar mProductImageProgress;
    private TextView mProductTitle;
    private TextView mProductQuantity;
    private TextView mThanksRef;
    private TextView mShippingMethod;
    private TextView mShippingAddress;
    private TextView mShippingPhone;
    private TextView mPickupTitle;
    private TextView mPickupStoreName;
    private TextView mPickupStoreAddress;
    private TextView mPaymentMethodTitle;
    private TextView mPaymentMethodDescription;
    private TextView mPaymentMethodSurcharge;
    /**
     * Source of all text shown on the screen; built once in onCreate from the sale id and checkout
     * form.
     */
    private ThanksDrawable mDrawer;
    private View mScreen;
    private ImageView mMapSnapshot;
    /**
     * Null until onMapReady runs; showPickupDetail depends on it, so the view filling must not
     * start earlier.
     */
    private GoogleMap mGoogleMap;
    private Button mButtonContinue;
    private FloatingActionButton mFabDownload;
    private FrameLayout mFrameMap;
    private long mSaleId;
    private TextView mPickupStoreSchedule;
    private TextView mPickupDeferredText;

    private CheckoutForm mCheckoutForm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkout_thanks);

        Intent intent = getIntent();
        // When either extra is missing the method returns right after setting the layout, so no
        // tracking, listeners or map request happen and the views stay unfilled.
        mSaleId = intent.getLongExtra(EXTRA_SALE_ID, INVALID_SALE_ID);
        mCheckoutForm = intent.getParcelableExtra(EXTRA_CHECKOUT);
        if(mSaleId == INVALID_SALE_ID || mCheckoutForm == null) {
            Logger.exception(LOG_TAG, "SaleId or CheckoutForm invalid.");
            return;
        }

        // Created before tracking and view lookup because loadThanks and saveImage read all their
        // values from it.
        mDrawer = new ThanksDrawer(this, mSaleId, mCheckoutForm);
        trackingEvents();

        mScreen = findViewById(R.id.llScreen);
        mFabDownload = (FloatingActionButton) findViewById(R.id.fabDownload);
        mButtonContinue = (Button) findViewById(R.id.btContinue);
        mFrameMap = (FrameLayout) findViewById(R.id.frameMap);

        mThanksRef = (TextView) findViewById(R.id.tvThanksRef);
        mProductTitle = (TextView) findViewById(R.id.tvProductTitle);
        mProductQuantity = (TextView) findViewById(R.id.tvProductQuantity);
        mProductImage = (ImageView) findViewById(R.id.ivProductImage);
        mProductImageProgress = (ProgressBar) findViewById(R.id.ivProductImageProgress);

        mShippingMethod = (TextView) findViewById(R.id.tvShippingMethod);
        mShippingAddress = (TextView) findViewById(R.id.tvShippingAddress);
        mShippingPhone = (TextView) findViewById(R.id.tvShippingPhone);

        mPickupTitle = (TextView) findViewById(R.id.tvPickupTitle);
        mPickupStoreName = (TextView) findViewById(R.id.tvPickupStoreName);
        mPickupStoreAddress = (TextView) findViewById(R.id.tvPickupStoreAddress);
        mPickupStoreSchedule = (TextView) findViewById(R.id.tvPickupStoreSchedule);
        mPickupDeferredText = (TextView) findViewById(R.id.tvPickupDeferredText);

        mPaymentMethodTitle = (TextView) findViewById(R.id.tvPaymentMethodTitle);
        mPaymentMethodDescription = (TextView) findViewById(R.id.tvPaymentMethodDescription);
        mPaymentMethodSurcharge = (TextView) findViewById(R.id.tvPaymentMethodInstallments);

        mFabDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons are hidden before the capture so they do not appear in the saved
                // image; saveImage shows Continue again on success and on failure, while the
                // download button stays hidden.
                mFabDownload.setVisibility(View.GONE);
                mButtonContinue.setVisibility(View.GONE);
                trackEvent(new TrackingEvent("Thanks", "SavePurchase"));
                Bitmap bmScreen = loadBitmapFromView(mScreen);
                saveImage(bmScreen);
            }
        });

        mButtonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent(new TrackingEvent("Thanks", "ContinueBuyingTap"));
                continueButtonAction();
            }
        });
        // The map is requested here, but the content is filled only in onMapReady, which is
        // delivered later on the main thread.
        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    /**
     * Sends the delivery type, authorized persons and optional installments events, then the
     * purchase record.
     */
    private void trackingEvents() {
        trackingDeliveryType();
        trackingAuthorizedPersons();
        // The installments event is sent only when a count was chosen; the count is sent as its
        // string form.
        if(mCheckoutForm.getPayment().getInstallments() != null) {
            trackEvent(new TrackingEvent("Checkout", "Installments", String.valueOf(mCheckoutForm.getPayment().getInstallments())));
        }
        trackingPurchase();
    }

    private void trackingPurchase() {
        List<TrackingProduct> trackingProducts = new ArrayList<>();
        // A null product price is reported as zero instead of being passed on.
        BigDecimal productPrice = BigDecimal.ZERO;
        if( mCheckoutForm.getCartSetup().getProductPrice() != null){
            productPrice = mCheckoutForm.getCartSetup().getProductPrice();
        }
        // Null text fields are passed through StringUtils.safeString, and the quantity is widened
        // to long; the cart holds one product line, so the list always has exactly one entry.
        TrackingProduct trackingProduct = new TrackingProduct(StringUtils.safeString(mCheckoutForm.getCartSetup().getCatalogId()),
                StringUtils.safeString(mCheckoutForm.getCartSetup().getProductDescription()),
                StringUtils.safeString(mCheckoutForm.getCartSetup().getCategory()),
                (long) mCheckoutForm.getCartSetup().getQuantity(),
                productPrice);
        trackingProducts.add(trackingProduct);

        // The sale id is reported as a string, for example 12345 becomes "12345", with the payment
        // total, shipping cost and coupon id.
        TrackingPurchase trackingPurchase = new TrackingPurchase(String.valueOf(mSaleId),
                mCheckoutForm.getPayment().getTotalAmount(),
                mCheckoutForm.getDelivery().getShippingCost(),
                mCheckoutForm.getCartSetup().getCouponId(),
                trackingProducts);

        getTrackingService().trackPurchase(ThanksActivity.this, (PelleniaApplication) getApplication(), trackingPurchase);
    }

    private void trackingAuthorizedPersons() {
        // Any non-empty list reports YES, an empty list reports NO.
        if(mCheckoutForm.getDelivery().getShipping().getAuthorizedPersons().size() > 0 ) {
            trackEvent(new TrackingEvent("Checkout", "AuthorizedPersonsAdded", "YES"));
        } else {
            trackEvent(new TrackingEvent("Checkout", "AuthorizedPersonsAdded", "NO"));
        }
    }

    private void trackingDeliveryType() {
        // Only PICKUP is reported as such; every other delivery type counts as SHIPPING.
        if(mCheckoutForm.getDeliveryType() == Delivery.DeliveryType.PICKUP) {
            trackEvent(new TrackingEvent("Checkout", "DeliveryType", "PICKUP"));
        }
        else {
            trackEvent(new TrackingEvent("Checkout", "DeliveryType", "SHIPPING"));
        }
    }

    public Bitmap loadBitmapFromView(View view) {
        // The bitmap takes the view's current laid-out size at 4 bytes per pixel, so a 1080 by
        // 1920 screen needs 8,294,400 bytes.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    @NonNull
    @Override
    protected String getTrackingScreenName() {
		return "CheckoutThanks";
    }

    /**
     * Google Maps callback.
     * @param googleMap The Google Maps instance.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The download button appears only once the map is ready, just before the content is
        // filled, so a capture cannot happen before the content is loaded.
        mFabDownload.setVisibility(View.VISIBLE);
        mGoogleMap = googleMap;
        // Clearing removes any marker left from an earlier callback before showPickupDetail adds
        // its own.
        mGoogleMap.clear();
        loadThanks();
    }

    private void loadThanks() {
        mThanksRef.setText(String.valueOf(mDrawer.getReferenceNumber()));

        mPaymentMethodTitle.setText(mDrawer.getPaymentMethodTitle());
        mPaymentMethodDescription.setText(mDrawer.getPaymentMethodDescription());
        // The surcharge line is shown only when the drawer asks for it and is removed from the
        // layout otherwise.
        if(mDrawer.shouldShowPaymentMethodSurcharge()) {
            mPaymentMethodSurcharge.setText(mDrawer.getPaymentMethodSurcharge());
            mPaymentMethodSurcharge.setVisibility(View.VISIBLE);
        }
        else {
            mPaymentMethodSurcharge.setVisibility(View.GONE);
        }

        mProductTitle.setText(mDrawer.getProductName());
        mProductQuantity.setText(mDrawer.getProductQuantityText());
        // The image is requested only when the drawer has a URL; the progress bar is passed along
        // for the request to drive.
        if( mDrawer.getImageUrl() != null){
            ImageRequest imageRequest = new ImageRequest(this, mDrawer.getImageUrl(), mProductImage).progressBar(mProductImageProgress);
            // The width is set only when the drawer gives a maximum width, passing 100 along with
            // that maximum.
            if(mDrawer.getImageMaxWidth() != null){
                imageRequest = imageRequest.widthInDps(100, mDrawer.getImageMaxWidth());
            }
            imageRequest.execute();
        }

        // Paint shipping/pickup info.
        if(mDrawer.shouldShowPickupStore()) {
            showPickupDetail();
        }
        else {
            showShippingDetail();
        }

        // Called last, once every text, visibility and the map state have been set.
        showContentView();
    }

    /**
     * The shipping branch hides the pickup title, map, schedule and deferred text.
     */
    private void showShippingDetail() {
        mPickupTitle.setVisibility(View.GONE);
        mFrameMap.setVisibility(View.GONE);
        mPickupDeferredText.setVisibility(View.GONE);
        mPickupStoreSchedule.setVisibility(View.GONE);
        mShippingAddress.setText(mDrawer.getShippingAddress());
        mShippingPhone.setText(mDrawer.getShippingPhone());

        // In this branch the pickup store name and address views are reused for the shipping date
        // label and the date itself.
        mPickupStoreName.setText(R.string.checkout_thanks_shipping_date);
        mPickupStoreAddress.setText(mDrawer.getShippingDate());
    }

    /**
     * The pickup branch hides the shipping method, address and phone and shows the map frame; it
     * uses mGoogleMap and so relies on being called from onMapReady.
     */
    private void showPickupDetail() {
        mShippingMethod.setVisibility(View.GONE);
        mShippingAddress.setVisibility(View.GONE);
        mShippingPhone.setVisibility(View.GONE);

        mFrameMap.setVisibility(View.VISIBLE);
        mPickupTitle.setText(R.string.checkout_thanks_pickup);
        mPickupStoreName.setText(mDrawer.getPickupStoreName());
        mPickupStoreAddress.setText(mDrawer.getPickupStoreAddress());
        mPickupStoreSchedule.setText(mDrawer.getPickupSchedule());
        // The deferred pickup note is shown only when the drawer asks for it.
        if (mDrawer.shouldShowDeferredText()) {
            mPickupDeferredText.setText(mDrawer.getPickupDeferredText());
            mPickupDeferredText.setVisibility(View.VISIBLE);
        } else {
            mPickupDeferredText.setVisibility(View.GONE);
        }
        // The marker and the camera both use the pickup coordinates, so the store sits at the
        // centre of the map.
        mGoogleMap.addMarker(new MarkerOptions().position(mDrawer.getPickupCoordinates()).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker)));
        moveMapCamera(mDrawer.getPickupCoordinates());
        // The snapshot is taken only after the map reports it has finished loading, and the
        // resulting bitmap is put into the ivMapSnapshot image view.
        mGoogleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                mGoogleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
                    @Override
                    public void onSnapshotReady(Bitmap bitmap) {
                        mMapSnapshot = (ImageView) findViewById(R.id.ivMapSnapshot);
                        mMapSnapshot.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private void moveMapCamera(LatLng latLng) {
        // Level 15 frames a few streets around the store.
        final int MAP_ZOOM_LEVEL = 15;
        CameraUpdate center = CameraUpdateFactory.newLatLngZoom(latLng, MAP_ZOOM_LEVEL);
        mGoogleMap.moveCamera(center);
    }

    private void saveImage(Bitmap bmp) {
        try {
            // The folder sits in the shared Pictures directory, and the name is passed through
            // StringUtils.capitalize.
            File imageFileFolder = new File(Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), StringUtils.capitalize("ipoint"));
            // The result is ignored; when the folder already exists this does nothing and the
            // write still goes ahead.
            imageFileFolder.mkdirs();
            // One file per reference number, for example reference 12345 gives compra_12345.png,
            // so saving again for the same order overwrites the earlier file.
            File imageFileName = new File(imageFileFolder, "compra_" + mDrawer.getReferenceNumber() + ".png");
            FileOutputStream out = new FileOutputStream(imageFileName);
            // PNG is lossless, so Bitmap.compress ignores the quality value of 90.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
            // The media scanner broadcast makes the new file visible to gallery apps.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(imageFileName));
            sendBroadcast(intent);
            mButtonContinue.setVisibility(View.VISIBLE);
            Snackbar.make(findViewById(android.R.id.content), R.string.checkout_thanks_image_save, Snackbar.LENGTH_LONG).show();
        } catch (Exception e) {
            Logger.e(LOG_TAG ,"Save Image Fail");
            mButtonContinue.setVisibility(View.VISIBLE);
            Snackbar.make(findViewById(android.R.id.content), R.string.checkout_thanks_image_error, Snackbar.LENGTH_LONG).show();
        }
    }
    @Override
    public void onBackPressed() {
        continueButtonAction();
    }

    private void continueButtonAction() {
        Intent intent = new Intent(ThanksActivity.this, HomeActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so HomeActivity
        // becomes the only one and the finished checkout cannot be reached again with Back.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
