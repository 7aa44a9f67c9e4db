/*
 * Shows a compact checkout row with the total price; tapping it animates a nested full product
 * detail fragment open or closed. The host activity must implement
 * OnExpandableProductDetailFragmentInteractionListener, which supplies the detail data and
 * animation root and hears each expand and contract. The row's click listener is removed when a
 * toggle starts and reinstalled from the end-transition callback handed to the animation helper,
 * so taps during a transition are ignored. Content is refreshed on every resume.
 */
package com.pellenia.pellenia.fragments.checkout;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.fragments.checkout.cart.ProductDetailFragment;
import com.pellenia.pellenia.utils.ViewUtils;

public class StepProductDetailFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach; each use checks for null, so expand, contract and
     * price updates do nothing while detached.
     */
    @Nullable
    private OnExpandableProductDetailFragmentInteractionListener mListener;
    @Nullable
    private ViewUtils.OnEndTransitionListener mEndTransitionListener;
    /**
     * Null until onCreateView runs, which the click and update paths guard against.
     */
    @Nullable
    private ViewHolder mHolder;

    public StepProductDetailFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_checkout_product_detail, container, false);
        // The holder must exist before the click listener is installed, because
        // generateSmallDetailViewListener does nothing while mHolder is null.
        onContentViewLoaded(rootView);
        createEndTransitionListener();
        generateSmallDetailViewListener();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateDetail();
    }

    private void onContentViewLoaded(View rootView) {
        View vSeparator = rootView.findViewById(R.id.vSeparator);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            vSeparator.setVisibility(View.GONE);
        } else {
            vSeparator.setVisibility(View.VISIBLE);
        }
        // The cast and the holder's getView call expect the child fragment to be found here with
        // its view already created.
        ProductDetailFragment fullDetailFragment = (ProductDetailFragment) getChildFragmentManager().findFragmentById(R.id.fProductDetail);
        mHolder = new ViewHolder(rootView, fullDetailFragment);
        mHolder.fullDetailFragment.updateContent();
        // Starts collapsed; toggleProductDetail treats GONE on fullView as the collapsed state.
        mHolder.fullView.setVisibility(View.GONE);
    }

    private void createEndTransitionListener() {
        // Each expand and contract animation gets this listener, and re-arming the row's click
        // listener at its end is what lets the row respond again.
        mEndTransitionListener = new ViewUtils.OnEndTransitionListener() {
            @Override
            public void onTransitionEnd() {
                generateSmallDetailViewListener();
            }
        };
    }

    private void generateSmallDetailViewListener() {
        if (mHolder != null) {
            mHolder.smallView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleProductDetail();
                }
            });
        }
    }

    private void toggleProductDetail() {
        if (mHolder != null) {
            // Dropping the listener stops repeated taps from starting a second animation before
            // the current one ends.
            mHolder.smallView.setOnClickListener(null);
            // Only GONE counts as collapsed and leads to expanding; any other visibility,
            // including INVISIBLE, contracts.
            if (mHolder.fullView.getVisibility() == View.GONE) {
                expandDetail();
            } else {
                contractDetail();
            }
        }
    }

    private void contractDetail() {
        if (mListener != null && mHolder != null) {
            ViewUtils.makeViewGoneAnimated(mListener.getAnimationRootView(), mHolder.fullView, mEndTransitionListener);
            // The label names what the next tap will do: expand after contracting, contract after
            // expanding.
            mHolder.actionText.setText(R.string.checkout_detail_action_expand);
            mListener.onProductDetailContracted();
        }
    }

    private void expandDetail() {
        if (mListener != null && mHolder != null) {
            ViewUtils.makeViewVisibleAnimated(mListener.getAnimationRootView(), mHolder.fullView, mEndTransitionListener);
            mHolder.actionText.setText(R.string.checkout_detail_action_contract);
            mListener.onProductDetailExpanded();
        }
    }

    /**
     * Copies the host's total into the compact row, then flags the shared drawer so its total
     * container is not to be shown and redraws the nested fragment.
     */
    public void updateDetail() {
        if (mHolder != null) {
            // getDetailDrawer is called twice, relying on the host returning the same non-null
            // drawer both times.
            if (mListener != null && mListener.getDetailDrawer() != null) {
               mHolder.totalPriceText.setText(mListener.getDetailDrawer().getTotalPrice());
            }
            mHolder.fullDetailFragment.hideTotalPrice();
            mHolder.fullDetailFragment.updateContent();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host without the expandable listener fails at attach with a message naming the
            // required interface.
            mListener = (OnExpandableProductDetailFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement " + OnExpandableProductDetailFragmentInteractionListener.class.toString());
        }
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    /**
     * Caches the compact row views and the nested fragment with its root view; fullView is the
     * view animated open and closed.
     */
    private class ViewHolder {

        private final View smallView;
        private final TextView actionText;
        private final TextView totalPriceText;
        private final ProductDetailFragment fullDetailFragment;
        private final View fullView;

        public ViewHolder(View rootView, ProductDetailFragment detailFragment) {
            smallView = rootView.findViewById(R.id.rlSmallDetail);
            actionText = (TextView) rootView.findViewById(R.id.tvAction);
            totalPriceText = (TextView) rootView.findViewById(R.id.tvPrice);
            fullDetailFragment = detailFragment;
            fullView = detailFragment.getView();
        }
    }
}
