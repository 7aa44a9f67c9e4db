/*
 * Shows one product resource full screen as a gallery page, sized to a window width given at
 * construction. newInstance stores the resource and width as fragment arguments, and onCreate
 * reads them back. onCreateView inflates the layout and passes the resource to
 * GalleryResourceViewDrawer. For a video resource it also shows an action button whose click
 * reaches the host activity through OnVideoSelectedFragmentInteractionListener. The listener is
 * set in onAttach and cleared in onDetach, so clicks after detaching do nothing.
 */
package com.pellenia.pellenia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.models.ProductResource;
import com.pellenia.pellenia.views.GalleryResourceViewDrawer;

public class GalleryFullScreenElementFragment extends Fragment {

    private static final String ARG_RESOURCE = "ARG_RESOURCE";
    private static final String ARG_WIDTH = "ARG_WIDTH";
    /**
     * Width used when the arguments carry no ARG_WIDTH entry.
     */
    private static final int ARG_WIDTH_DEFAULT = 150;

    private ProductResource mResource;
    private int mWindowWidth;
    private @Nullable OnVideoSelectedFragmentInteractionListener mListener;

    /**
     * Values go into the argument Bundle rather than fields, because the framework recreates
     * fragments with the empty constructor and keeps only their arguments.
     */
    public static GalleryFullScreenElementFragment newInstance(ProductResource resource, int windowWidth) {
        GalleryFullScreenElementFragment fragment = new GalleryFullScreenElementFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_RESOURCE, resource);
        args.putInt(ARG_WIDTH, windowWidth);
        fragment.setArguments(args);
        return fragment;
    }

    public GalleryFullScreenElementFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mResource = getArguments().getParcelable(ARG_RESOURCE);
            // If there are no arguments, both fields keep their defaults: null and 0.
            mWindowWidth = getArguments().getInt(ARG_WIDTH, ARG_WIDTH_DEFAULT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.product_full_screen_gallery_element, container, false);
        showResource(getContext(), mResource, rootView);
        return rootView;
    }

    private void showResource(Context context, final ProductResource resource, View rootView) {
        // The drawn size is the window width, capped by the resource's own maximum when it has
        // one. For example, window 1080 and max 800 gives 800, while a null max gives 1080.
        final int imageSize = (resource.getMaxWidth() == null) ? mWindowWidth : Math.min(mWindowWidth, resource.getMaxWidth());
        GalleryResourceViewDrawer.drawResource(context, resource, rootView, imageSize);

        // The layout may have no action button, so the lookup is null-checked before it is used.
        Button actionView = (Button) rootView.findViewById(R.id.bGalleryAction);
        if(actionView != null) {
            // Only videos get a visible, clickable button; other resources hide it with GONE so it
            // takes no space.
            if (resource.isVideo()) {
                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onVideoSelected(resource);
                    }
                });
                actionView.setVisibility(View.VISIBLE);
            } else {
                actionView.setVisibility(View.GONE);
            }
        }
    }

    private void onVideoSelected(ProductResource resource) {
        // A click that arrives after detach finds mListener null and is dropped.
        if (resource != null && mListener != null) {
            mListener.onVideoSelected(resource);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails at attach, with a message naming both
        // the context and the required interface.
        try {
            mListener = (OnVideoSelectedFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement " + OnVideoSelectedFragmentInteractionListener.class.toString());
        }
    }

    @Override
    public void onDetach() {
        // The activity reference is dropped so no callback reaches a host the fragment has left.
        mListener = null;
        super.onDetach();
    }

    public interface OnVideoSelectedFragmentInteractionListener {
        void onVideoSelected(ProductResource resource);
    }
}
