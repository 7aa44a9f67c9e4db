/*
 * A fragment that shows one cart product's quantity, warranty and coupon, and lets the user change
 * each one through a dialog. The host activity must implement
 * OnProductSetupFragmentInteractionListener. It receives every change and supplies a
 * CartProductInputsDrawer, which holds the choices, current values and error or valid flags. On
 * each tap the fragment builds that dialog's input view and AlertDialog the first time only, keeps
 * them in the ViewHolder, and then shows the dialog. After a pick, the choice goes to the
 * listener, and updateInputs reads the drawer again to refresh the visible views; the host can
 * start the same refresh through updateContent.
 */
package com.pellenia.pellenia.fragments.checkout.cart;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.activities.PelleniaActivity;
import com.pellenia.pellenia.adapters.checkout.InputDialogAdapter;
import com.pellenia.pellenia.models.checkout.network.Warranty;
import com.pellenia.pellenia.utils.AlertDialogUtils;
import com.pellenia.pellenia.utils.StringUtils;
import com.pellenia.pellenia.views.checkout.CartProductInputsDrawer;

import java.util.List;

/**
 * All state lives in the view holder and the listener, and both are set by lifecycle callbacks, so
 * the click handlers only work between onAttach and onDetach while a view exists.
 */
public class ProductSetupFragment extends Fragment {

    /**
     * Created in onContentViewLoaded; it is null until onCreateView runs, and every method that
     * touches views relies on it.
     */
    private ViewHolder mViewHolder;

    /**
     * Set in onAttach and cleared in onDetach, so each callback path checks it for null before
     * calling the host.
     */
    @Nullable
    private OnProductSetupFragmentInteractionListener mListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here because the fragment manager adds the returned root to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_cart_product_setup, container, false);
        onContentViewLoaded(root);
        return root;
    }

    private void onContentViewLoaded(View root) {
        // A new holder is made each time the view is created, so dialogs cached in an earlier
        // holder are dropped and rebuilt on the next tap.
        mViewHolder = new ViewHolder(root);
        mViewHolder.quantityEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onQuantitySelected();
            }
        });
        // The whole coupon row is the click target, not only the text showing the current coupon.
        root.findViewById(R.id.rlCouponContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCouponSelected();
            }
        });
        mViewHolder.warrantyEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onWarrantySelected();
            }
        });
    }

    private void onWarrantySelected() {
        // The warranty list is built even when there is no cart drawer, so the dialog can always
        // be created here and shown right after.
        createWarrantyInputs();
        createWarrantyDialog();
        mViewHolder.warrantyDialog.show();
        // Button colours are set after show because an AlertDialog only creates its buttons once
        // it has been shown.
        AlertDialogUtils.setButtonsColors(getContext(), mViewHolder.warrantyDialog);
    }

    private void onQuantitySelected() {
        // The quantity list is only built when a cart drawer exists, which is why the dialog can
        // still be null below.
        createQuantityInputs();
        createQuantityDialog();
        // Without a cart drawer no dialog was built, so there is nothing to show.
        if (mViewHolder.quantityDialog == null) { return; }
        mViewHolder.quantityDialog.show();
        AlertDialogUtils.setButtonsColors(getContext(), mViewHolder.quantityDialog);
    }

    private void onCouponSelected() {
        // The order matters: the inputs must exist before the dialog that wraps them, and
        // showKeyboard reads its context from couponDialog, so the dialog must exist first.
        createCouponInputs();
        createCouponDialog();
        showCouponDialog();
        showKeyboard(mViewHolder.couponDialogEditText);
    }

    private void showCouponDialog() {
        if (mListener != null && mListener.getCartDrawer() != null) {
            // The field is prefilled with the current coupon each time, and the cursor moves to
            // the end so typing appends to it.
            mViewHolder.couponDialogEditText.setText(mListener.getCartDrawer().getCoupon());
            mViewHolder.couponDialogEditText.setSelection(mViewHolder.couponDialogEditText.getText().length());
        }
        mViewHolder.couponDialog.show();
        AlertDialogUtils.setButtonsColors(getContext(), mViewHolder.couponDialog);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener fails here, with a message naming the
            // host, instead of failing later at the first callback.
            mListener = (OnProductSetupFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement " + OnProductSetupFragmentInteractionListener.class.toString());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Callbacks that arrive after detach, such as a dialog click, then find a null listener
        // and do nothing.
        mListener = null;
    }

    public interface OnProductSetupFragmentInteractionListener {

        /**
         * User selected a new quantity for the product
         * @param quantity the selected quantity
         */
        void editQuantity(Integer quantity);

        /**
         * User selected a new coupon for the product
         * @param coupon the entered coupon
         */
        void editCoupon(String coupon);

        /**
         * User selected a new warranty for the product
         * @param warranty the selected warranty
         */
        void editWarranty(Warranty warranty);

        /**
         * Source of the quantity and warranty choices and of every value and flag shown; it may
         * return null, and each caller here handles that.
         */
        CartProductInputsDrawer getCartDrawer();

        /**
         * Called from showCoupon each time the coupon error or the valid state is shown, so one
         * refresh can call it twice if both flags are set.
         */
        void couponEdited();
    }

    private void createQuantityDialog() {
        // Built only once per holder, and skipped while the quantity list is missing, which
        // happens when there was no cart drawer.
        if (mViewHolder.quantityDialog == null && mViewHolder.quantityDialogInput != null) {
            mViewHolder.quantityDialog = createDialog(mViewHolder.quantityDialogInput, R.string.checkout_cart_dialog_title_quantity);
        }
    }

    private void createWarrantyDialog() {
        if (mViewHolder.warrantyDialog == null && mViewHolder.warrantyDialogInput != null) {
            mViewHolder.warrantyDialog = createDialog(mViewHolder.warrantyDialogInput, R.string.checkout_dialog_title_warranty);
        }
    }

    private void createCouponDialog() {
        // Needs both views that createCouponInputs makes; the listeners below read mViewHolder
        // when clicked, not when created.
        if (mViewHolder.couponDialog == null && mViewHolder.couponDialogEditText != null && mViewHolder.couponDialogInput != null) {
            DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The keyboard is hidden first, then the typed text, which may be empty, goes
                    // to the host, and the views are refreshed from the drawer.
                    hideKeyboardIfNeeded();
                    if (mListener != null) {
                        final String coupon = mViewHolder.couponDialogEditText.getText().toString();
                        mListener.editCoupon(coupon);
                        updateInputs();
                    }
                }
            };
            DialogInterface.OnClickListener negative = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Cancel action
                    hideKeyboardIfNeeded();
                }
            };
            // The coupon dialog is the only one with button listeners; quantity and warranty picks
            // arrive through list item clicks instead.
            mViewHolder.couponDialog = createDialog(mViewHolder.couponDialogInput, R.string.checkout_dialog_title_coupon, positive, negative);
        }
    }

    private AlertDialog createDialog(View content, int title) {
        // With null listeners both buttons just dismiss the dialog, as AlertDialog does by
        // default.
        return createDialog(content, title, null, null);
    }

    private AlertDialog createDialog(View content, int title, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(content)
                .setNegativeButton(R.string.checkout_dialog_negative, negativeListener)
                .setPositiveButton(R.string.checkout_dialog_positive, positiveListener)
                .create();
    }

    /**
     * View references are looked up once per inflated root; the dialog fields start null and are
     * filled in on first use.
     */
    private class ViewHolder {

        private final TextView couponEditText;
        private final EditText warrantyEditText;
        private final EditText quantityEditText;

        private final View warrantyContainer;
        private final View couponErrorView;
        private final TextView couponErrorMsgTextView;
        private final View couponAddView;
        private final View couponAddedView;
        private final View quantityUpdateErrorView;
        private final View warrantyUpdateErrorView;

        /**
         * The dialogs and their inputs stay null until their row is first tapped, and are then
         * reused while this holder lives.
         */
        private AlertDialog quantityDialog;
        private ListView quantityDialogInput;

        private AlertDialog couponDialog;
        private View couponDialogInput;
        private EditText couponDialogEditText;

        private AlertDialog warrantyDialog;
        private ListView warrantyDialogInput;

        public ViewHolder(View root) {
            couponEditText = root.findViewById(R.id.tvProductSetupCouponValue);
            warrantyEditText = root.findViewById(R.id.etProductSetupWarranty);
            quantityEditText = root.findViewById(R.id.etProductSetupAmountValue);
            warrantyContainer = root.findViewById(R.id.tvProductSetupWarrantyContainer);
            couponErrorView = root.findViewById(R.id.rlCouponError);
            couponErrorMsgTextView = root.findViewById(R.id.tvCouponErrorMsg);
            couponAddView = root.findViewById(R.id.ivProductSetupCouponAdd);
            couponAddedView = root.findViewById(R.id.ivProductSetupCouponAdded);
            quantityUpdateErrorView = root.findViewById(R.id.rlQuantityUpdateError);
            warrantyUpdateErrorView = root.findViewById(R.id.rlWarrantyUpdateError);
        }
    }

    private void showKeyboard(EditText editText) {
        editText.requestFocus();
        // The input service is taken from the coupon dialog's context, so this requires
        // couponDialog to be built already.
        InputMethodManager imm = (InputMethodManager) mViewHolder.couponDialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, which
        // hideKeyboardIfNeeded does on either button.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Takes focus from couponDialog, so it is only valid once the coupon dialog exists. The host
     * must be a PelleniaActivity.
     */
    private void hideKeyboardIfNeeded() {
        ((PelleniaActivity) getActivity()).hideSoftKeyboard(mViewHolder.couponDialog.getCurrentFocus());
    }

    private void createQuantityInputs() {
        if (mViewHolder.quantityDialogInput == null && mListener != null && mListener.getCartDrawer() != null) {
            // It is inflated without a parent because it becomes the dialog's content; the layout
            // root must be a ListView for the cast to hold.
            mViewHolder.quantityDialogInput = (ListView) LayoutInflater.from(getActivity()).inflate(R.layout.checkout_list_dialog_input, null);
            // The choices are read once, when the list is built, and this holder keeps showing
            // that same list afterwards.
            List<Integer> quantities = mListener.getCartDrawer().getQuantities();
            mViewHolder.quantityDialogInput.setAdapter(new InputDialogAdapter<Integer>(getActivity(), quantities) {
                @Override
                public String getItemDescription(Integer item) {
                    return item.toString();
                }
            });
            mViewHolder.quantityDialogInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The dialog is closed first; the chosen value is then read back from the
                    // adapter by its position, not from the clicked view.
                    mViewHolder.quantityDialog.dismiss();
                    if (mListener != null) {
                        Integer quantity = (Integer) mViewHolder.quantityDialogInput.getAdapter().getItem(position);
                        mListener.editQuantity(quantity);
                        updateInputs();
                    }
                }
            });
        }
    }

    private void createCouponInputs() {
        if (mViewHolder.couponDialogInput == null) {
            mViewHolder.couponDialogInput = LayoutInflater.from(getActivity()).inflate(R.layout.checkout_coupon_dialog_input, null);
            mViewHolder.couponDialogEditText = mViewHolder.couponDialogInput.findViewById(R.id.etVerifyCouponInput);
            mViewHolder.couponDialogEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Pressing Done on the keyboard clicks the positive button, so it runs the
                    // same path as OK; returning true consumes the action, and other actions keep
                    // their default handling.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        // The dialog is created after this listener is set, so a Done action
                        // before the dialog exists is consumed without effect.
                        if (mViewHolder.couponDialog != null) {
                            mViewHolder.couponDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    private void createWarrantyInputs() {
        if (mViewHolder.warrantyDialogInput == null) {
            // Stays null when no listener or no cart drawer is attached and is passed to the
            // adapter as is.
            List<Warranty> warranties = null;
            if (mListener != null && mListener.getCartDrawer() != null) {
                // As with quantities, the warranty choices are read once when the list is first
                // built.
                warranties = mListener.getCartDrawer().getWarranties();
            }
            mViewHolder.warrantyDialogInput = (ListView) LayoutInflater.from(getActivity()).inflate(R.layout.checkout_list_dialog_input, null);
            mViewHolder.warrantyDialogInput.setAdapter(new InputDialogAdapter<Warranty>(getActivity(), warranties) {
                @Override
                public String getItemDescription(Warranty item) {
                    return warrantyDescription(item);
                }
            });
            mViewHolder.warrantyDialogInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mViewHolder.warrantyDialog.dismiss();
                    if (mListener != null) {
                        Warranty warranty = (Warranty) mViewHolder.warrantyDialogInput.getAdapter().getItem(position);
                        mListener.editWarranty(warranty);
                        updateInputs();
                    }
                }
            });
        }
    }

    private String warrantyDescription(Warranty item) {
        // The test compares identity with the factory instance: every other warranty has its
        // coverage period formatted into a prefixed string resource, while the factory instance
        // shows its coverage period as is.
        return item != Warranty.factoryInstance() ?
                getContext().getResources().getString(R.string.factory_coverage_period_readable_prefix, item.getCoveragePeriod())
                : item.getCoveragePeriod();
    }

    private void updateInputs() {
        // Visibility of the whole fragment is set first, then each row; each step reads the drawer
        // itself and does nothing without one.
        updateVisibility();
        showWarranty();
        showQuantity();
        showCoupon();
    }

    private void updateVisibility() {
        CartProductInputsDrawer drawer = getCartDrawer();
        // getView is null before the view is created or after it is destroyed, so a refresh then
        // changes no visibility.
        if (drawer != null && getView() != null) {
            boolean shouldShow = drawer.shouldShowInputs();
            if (shouldShow) {
                getView().setVisibility(View.VISIBLE);
            } else {
                getView().setVisibility(View.GONE);
            }
        }
    }

    private void showCoupon() {
        CartProductInputsDrawer drawer = getCartDrawer();
        if (drawer != null) {
            String coupon = drawer.getCoupon();
            // A null or empty coupon hides the coupon text, so an old value is never left showing.
            if (StringUtils.isNotEmpty(coupon)) {
                mViewHolder.couponEditText.setText(coupon);
                mViewHolder.couponEditText.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.couponEditText.setVisibility(View.GONE);
            }

            if (drawer.shouldShowCouponError()) {
                // The host is told the coupon was edited whenever an error is shown, and the error
                // text comes from the drawer.
                if (mListener != null) { mListener.couponEdited(); }
                mViewHolder.couponErrorView.setVisibility(View.VISIBLE);
                mViewHolder.couponErrorMsgTextView.setText(drawer.getCouponErrorMsg());
            } else {
                mViewHolder.couponErrorView.setVisibility(View.GONE);
            }

            // The add and added icons swap places; INVISIBLE, unlike GONE, keeps their space in
            // the layout so the row does not shift.
            if (drawer.shouldShowCouponValid()) {
                if (mListener != null) { mListener.couponEdited(); }
                mViewHolder.couponAddedView.setVisibility(View.VISIBLE);
                mViewHolder.couponAddView.setVisibility(View.INVISIBLE);
            } else {
                mViewHolder.couponAddedView.setVisibility(View.INVISIBLE);
                mViewHolder.couponAddView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showQuantity() {
        CartProductInputsDrawer drawer = getCartDrawer();
        if (drawer != null) {
            // The quantity text is rewritten on every refresh from the drawer's selected value,
            // not from the last dialog pick.
            mViewHolder.quantityEditText.setText(String.valueOf(drawer.getSelectedQuantity()));
            if (drawer.shouldShowCountUpdateError()) {
                mViewHolder.quantityUpdateErrorView.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.quantityUpdateErrorView.setVisibility(View.GONE);
            }
        }
    }

    private void showWarranty() {
        CartProductInputsDrawer drawer = getCartDrawer();
        if (drawer != null) {
            if (drawer.shouldShowWarranty()) {
                Warranty warranty = drawer.getSelectedWarranty();
                // A null selected warranty leaves the previous text in place while the row stays
                // visible.
                if (warranty != null) {
                    mViewHolder.warrantyEditText.setText(warrantyDescription(warranty));
                }
                mViewHolder.warrantyContainer.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.warrantyContainer.setVisibility(View.GONE);
            }

            // The update error is checked separately from shouldShowWarranty, so it can show even
            // while the warranty row is hidden.
            if (drawer.shouldShowWarrantyUpdateError()) {
                mViewHolder.warrantyUpdateErrorView.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.warrantyUpdateErrorView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Public entry point for the host to refresh every row after it changes the drawer, for
     * example after a network reply.
     */
    public void updateContent() {
        updateInputs();
    }

    public CartProductInputsDrawer getCartDrawer() {
        // Returns null while detached or when the host has no drawer, and every refresh method
        // then skips its work.
        return mListener != null ? mListener.getCartDrawer() : null;
    }
}
