/*
 * Fills a gallery item view for one ProductResource. It first hides the spinner and play icon and
 * shows the placeholder, then starts an ImageRequest picked by resource kind. Images load their
 * URL sized by maxImageSizePerImage and the resource max width, videos load their thumbnail and
 * show the play icon, and no-image resources load their URL as is. When no branch builds a
 * request, the placeholder stays.
 */
package com.pellenia.pellenia.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.models.ProductResource;
import com.pellenia.pellenia.network.ImageRequest;
import com.pellenia.pellenia.utils.StringUtils;

public class GalleryResourceViewDrawer {

    public static void drawResource(@NonNull final Context context, @NonNull ProductResource resource, @NonNull View rootView, int maxImageSizePerImage) {
        ImageView imgView = (ImageView) rootView.findViewById(R.id.ivGalleryResourceImage);
        ImageView videoPlayView = (ImageView) rootView.findViewById(R.id.ivGalleryVideoPlay);
        ProgressBar pbView = (ProgressBar) rootView.findViewById(R.id.pbLoading);

        // The reset keeps a view drawn earlier for another resource from keeping its spinner or
        // play icon.
        pbView.setVisibility(View.GONE);
        videoPlayView.setVisibility(View.GONE);

        imgView.setImageResource(R.drawable.bg_image_placeholder_300dp);

        ImageRequest imageRequest = null;
        if (resource.isImage()) {
            if (StringUtils.isNotEmpty(resource.getUrl())) {
                // Only images get the width limit, from both the per-image cap and the resource's
                // own max width.
                imageRequest = new ImageRequest(context, resource.getUrl(), imgView).widthInPixels(maxImageSizePerImage, resource.getMaxWidth());
            }
        } else if (resource.isVideo()) {
            if (StringUtils.isNotEmpty(resource.getThumbUrl())) {
                imageRequest = new ImageRequest(context, resource.getThumbUrl(), imgView);
                // The play icon shows only when a thumbnail exists; a video without one keeps the
                // plain placeholder.
                videoPlayView.setVisibility(View.VISIBLE);
            }
        } else if (resource.isNoImage() && StringUtils.isNotEmpty(resource.getUrl())) {
            imageRequest = new ImageRequest(context, resource.getUrl(), imgView);
        }

        if (imageRequest != null) {
            // Every request gets the same placeholder and the progress bar, so the loading display
            // matches whichever branch was taken.
            imageRequest
                    .placeHolderResourceId(R.drawable.bg_image_placeholder_300dp)
                    .progressBar(pbView)
                    .execute();
        }
    }

}
