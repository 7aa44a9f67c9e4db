/*
 * Host callbacks for an expandable product detail: the root view to animate within, and notices
 * when the detail opens or closes.
 */
package com.pellenia.pellenia.fragments.checkout;

import android.support.annotation.Nullable;
import android.view.ViewGroup;

public interface OnExpandableProductDetailFragmentInteractionListener extends OnProductDetailFragmentInteractionListener {

    @Nullable
    ViewGroup getAnimationRootView();

    void onProductDetailExpanded();

    void onProductDetailContracted();
}
