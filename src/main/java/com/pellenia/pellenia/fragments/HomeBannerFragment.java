/*
 * Shows one home banner image inside its own fragment. newInstance stores the banner in the
 * arguments, and onCreate reads it back. onCreateView starts an ImageRequest that loads the banner
 * URL into the ImageView and drives the progress bar. When the banner is missing or its URL is
 * empty, no request starts and the image stays as the layout defines it.
 */
package com.pellenia.pellenia.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.models.home.HomeBanner;
import com.pellenia.pellenia.network.ImageRequest;
import com.pellenia.pellenia.utils.StringUtils;

public class HomeBannerFragment extends Fragment {

    private static final String ARG_BANNER = "ARG_BANNER";

    private HomeBanner mBanner;

    public static HomeBannerFragment newInstance(HomeBanner banner) {
        HomeBannerFragment fragment = new HomeBannerFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_BANNER, banner);
        fragment.setArguments(args);
        return fragment;
    }

    public HomeBannerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mBanner = getArguments().getParcelable(ARG_BANNER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_banner, container, false);
        ImageView image = (ImageView) rootView.findViewById(R.id.ivImage);
        ProgressBar progress = (ProgressBar) rootView.findViewById(R.id.pbLoading);
        // Both a null banner and an empty URL skip the network request entirely.
        if (mBanner != null && StringUtils.isNotEmpty(mBanner.getBannerUrl())) {
            new ImageRequest(getActivity(), mBanner.getBannerUrl(), image).progressBar(progress).execute();
        }
        return rootView;
    }

}
