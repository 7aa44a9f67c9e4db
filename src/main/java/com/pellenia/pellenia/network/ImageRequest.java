/*
 * Builds one Picasso load of a URL into a single ImageView. The chained setters only record a
 * placeholder, a progress bar and a target width in fields. execute() reads those fields once to
 * configure a RequestCreator. Success and error both hide the optional progress bar first and then
 * forward to the optional ImageRequestCallback, so that callback always sees the bar already gone.
 * Calling both width setters keeps only the value from the last call.
 */
package com.pellenia.pellenia.network;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pellenia.pellenia.utils.ScreenUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Loads a remote image into an ImageView through Picasso. The optional settings are chained and
 * nothing is loaded until execute().
 */
public class ImageRequest {

    @NonNull
    private final Context mContext;
    @NonNull
    private final String mUrl;
    @NonNull
    private final ImageView mImageView;
    /**
     * 0, the int default, means no placeholder, and execute() checks for it before calling
     * placeholder().
     */
    @DrawableRes
    private int mPlaceHolderResourceId;
    @Nullable
    private ProgressBar mProgressBar;
    /**
     * 0 keeps the downloaded size.
     */
    private int mWidthInPixels;

    public ImageRequest(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        mContext = context;
        mUrl = url;
        mImageView = imageView;
    }

    /**
     * Shown while the image loads.
     */
    public ImageRequest placeHolderResourceId(@DrawableRes int placeHolderResourceId) {
        mPlaceHolderResourceId = placeHolderResourceId;
        return this;
    }

    /**
     * Hidden once the image loads or fails.
     */
    public ImageRequest progressBar(@Nullable ProgressBar progressBar) {
        mProgressBar = progressBar;
        return this;
    }

    /**
     * Same as widthInPixels, with the width given in dp.
     */
    public ImageRequest widthInDps(int widthInDps, @Nullable Integer maxWidth) {
        // The dp value is converted to pixels before the cap is applied, so maxWidth is compared
        // in pixels, not in dp.
        return widthInPixels(ScreenUtils.getPixels(widthInDps, mContext.getResources().getDisplayMetrics()), maxWidth);
    }

    /**
     * Scales the image to this width, keeping its aspect ratio, but never wider than maxWidth,
     * the widest size the image has.
     */
    public ImageRequest widthInPixels(int widthInPixels, @Nullable Integer maxWidth) {
        // Example: 1080 with a maxWidth of 720 stores 720, and 1080 with a null maxWidth stores
        // 1080.
        mWidthInPixels = maxWidth != null ? Math.min(widthInPixels, maxWidth) : widthInPixels;
        return this;
    }

    public void execute() {
        execute(null);
    }

    /**
     * Each call starts a new Picasso request from the fields as they are at that moment, so the
     * builder can be executed again after a setter changes.
     */
    public void execute(@Nullable final ImageRequestCallback callback) {
        RequestCreator request = Picasso.with(mContext).load(mUrl);
        if (mPlaceHolderResourceId != 0) {
            request.placeholder(mPlaceHolderResourceId);
        }
        // A zero or negative width skips resize(), so the image keeps its downloaded size.
        if (mWidthInPixels > 0) {
            // A height of 0 keeps the aspect ratio.
            request.resize(mWidthInPixels, 0);
        }
        request.into(mImageView, new Callback() {
            @Override
            public void onSuccess() {
                hideProgressBar();
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError() {
                hideProgressBar();
                if (callback != null) {
                    callback.onError();
                }
            }
        });
    }

    /**
     * Both outcomes share this, so the bar never stays on screen after the load ends.
     */
    private void hideProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Optional listener that execute() notifies after the progress bar has been hidden.
     */
    public interface ImageRequestCallback {
        void onSuccess();

        void onError();
    }
}
