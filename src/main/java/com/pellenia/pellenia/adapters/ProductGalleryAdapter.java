/*
 * Shows product resources in a gallery list. A row is inflated only when none is recycled, and all
 * drawing of the resource onto the row is left to GalleryResourceViewDrawer.
 */
package com.pellenia.pellenia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.models.ProductResource;
import com.pellenia.pellenia.views.GalleryResourceViewDrawer;

import java.util.List;

public class ProductGalleryAdapter extends ArrayAdapter<ProductResource> {

    private final int mImageSize;

    public ProductGalleryAdapter(Context context, List<ProductResource> objects) {
        super(context, R.layout.product_gallery_element, objects);
        // The size is read once from a dimension resource; getDimension gives pixels as a float,
        // and the cast drops the fraction, so for example 120.5 becomes 120.
        mImageSize = (int) getContext().getResources().getDimension(R.dimen.product_gallery_image_max_size);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductResource resource = getItem(position);

        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.product_gallery_element, parent, false);
        }

        // Every row, new or recycled, is redrawn with the current resource and the same size
        // limit.
        GalleryResourceViewDrawer.drawResource(getContext(), resource, view, mImageSize);

        return view;
    }
}
