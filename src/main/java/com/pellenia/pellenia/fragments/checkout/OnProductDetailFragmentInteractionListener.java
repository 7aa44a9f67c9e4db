/*
 * Host contract supplying the cart detail drawable, which may be null, that product detail
 * fragments draw from.
 */
package com.pellenia.pellenia.fragments.checkout;

import android.support.annotation.Nullable;

import com.pellenia.pellenia.views.checkout.CartProductDetailDrawable;

public interface OnProductDetailFragmentInteractionListener {

    @Nullable
    CartProductDetailDrawable getDetailDrawer();
}
