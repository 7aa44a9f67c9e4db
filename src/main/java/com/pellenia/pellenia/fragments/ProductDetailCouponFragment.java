/*
 * Lets the user change the quantity and coupon of a product, using state from a
 * CartProductInputsDrawer supplied by the host listener and sending edits back through
 * editQuantity and editCoupon. Each dialog and its content view is built lazily on the first tap
 * of its container, then kept in the ViewHolder and reused. After each edit, and whenever the host
 * calls updateContent, updateInputs refreshes visibility, the quantity text and the coupon title
 * and messages from the drawer. The host toggles the loading views through the public show and
 * hide methods and reports failed edits through updateErrorContent.
 */
package com.pellenia.pellenia.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.activities.PelleniaActivity;
import com.pellenia.pellenia.adapters.checkout.InputDialogAdapter;
import com.pellenia.pellenia.utils.AlertDialogUtils;
import com.pellenia.pellenia.utils.StringUtils;
import com.pellenia.pellenia.views.checkout.CartProductInputsDrawer;

import java.util.List;

public class ProductDetailCouponFragment extends Fragment {

    /**
     * Created in onCreateView, so the public update methods need the view to exist before they are
     * called. It also holds the lazily built dialogs.
     */
    private ViewHolder mViewHolder;
    /**
     * Set in onAttach and cleared in onDetach; callers check it for null before each use.
     */
    private OnProductDetailCouponListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_product_detail_coupon, container, false);
        onContentViewLoaded(root);
        return root;
    }

    private void onContentViewLoaded(View root) {
        mViewHolder = new ViewHolder(root);
        mViewHolder.productSetupQuantityContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onQuantitySelected();
            }
        });
        mViewHolder.productSetupCouponContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCouponSelected();
            }
        });

        // The coupon spinner starts hidden, and showCouponContainerAsLoading reveals it.
        mViewHolder.loadingCouponContainer.setVisibility(View.GONE);
    }

    private void onQuantitySelected() {
        createQuantityInputs();
        createQuantityDialog();
        // Without a cart drawer no dialog was built, so there is nothing to show.
        if (mViewHolder.quantityDialog == null) { return; }
        mViewHolder.quantityDialog.show();
        AlertDialogUtils.setButtonsColors(getContext(), mViewHolder.quantityDialog);
    }

    /**
     * The order matters. createCouponDialog needs the input view and edit text built by
     * createCouponInputs, and showKeyboard reads the dialog's context, so the dialog must exist
     * and be shown first.
     */
    private void onCouponSelected() {
        createCouponInputs();
        createCouponDialog();
        showCouponDialog();
        showKeyboard(mViewHolder.couponDialogEditText);
    }

    private void createQuantityInputs() {
        // Built only once. While the listener or drawer is missing it is skipped, which leaves the
        // input null so createQuantityDialog builds nothing.
        if (mViewHolder.quantityDialogInput == null && mListener != null && mListener.getCartDrawer() != null) {
            mViewHolder.quantityDialogInput = (ListView) LayoutInflater.from(getActivity()).inflate(R.layout.checkout_list_dialog_input, null);
            List<Integer> quantities = mListener.getCartDrawer().getQuantities();
            // The adapter only has to say how each quantity is labelled, here as its plain number.
            mViewHolder.quantityDialogInput.setAdapter(new InputDialogAdapter<Integer>(getActivity(), quantities) {
                @Override
                public String getItemDescription(Integer item) {
                    return item.toString();
                }
            });
            mViewHolder.quantityDialogInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The dialog closes first. The tapped row's Integer is then sent to the host,
                    // and the inputs are redrawn from the drawer.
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

    private void createQuantityDialog() {
        // Needs the list built by createQuantityInputs. Once created, the dialog is reused on
        // later taps.
        if (mViewHolder.quantityDialog == null && mViewHolder.quantityDialogInput != null) {
            mViewHolder.quantityDialog = createDialog(mViewHolder.quantityDialogInput, R.string.checkout_cart_dialog_title_quantity);
        }
    }

    private void createCouponInputs() {
        // The input view is inflated once. Its editor listener maps the keyboard's Done action
        // onto the dialog's positive button.
        if (mViewHolder.couponDialogInput == null) {
            mViewHolder.couponDialogInput = LayoutInflater.from(getActivity()).inflate(R.layout.checkout_coupon_dialog_input, null);
            mViewHolder.couponDialogEditText = (EditText) mViewHolder.couponDialogInput.findViewById(R.id.etVerifyCouponInput);
            mViewHolder.couponDialogEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        if (mViewHolder.couponDialog != null) {
                            // performClick runs the same listener as tapping the positive button,
                            // so Done and the button behave the same. Returning true consumes the
                            // Done action.
                            mViewHolder.couponDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                        }
                        handled = true;
                    }
                    return handled;
                }
            });
        }
    }

    private void createCouponDialog() {
        if (mViewHolder.couponDialog == null && mViewHolder.couponDialogEditText != null && mViewHolder.couponDialogInput != null) {
            DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Both buttons hide the keyboard, because showKeyboard opened it with
                    // SHOW_FORCED.
                    hideKeyboardIfNeeded();
                    if (mListener != null) {
                        // The text is sent exactly as typed, including an empty string.
                        String coupon = mViewHolder.couponDialogEditText.getText().toString();
                        mListener.editCoupon(coupon);
                        updateInputs();
                    }
                }
            };
            DialogInterface.OnClickListener negative = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    hideKeyboardIfNeeded();
                }
            };
            mViewHolder.couponDialog = createDialog(mViewHolder.couponDialogInput, R.string.checkout_dialog_title_coupon, positive, negative);
        }
    }

    private void showCouponDialog() {
        if (mListener != null && mListener.getCartDrawer() != null) {
            // Pre-fills the current coupon and puts the cursor at its end; for "SAVE10" the
            // selection is 6.
            mViewHolder.couponDialogEditText.setText(mListener.getCartDrawer().getCoupon());
            mViewHolder.couponDialogEditText.setSelection(mViewHolder.couponDialogEditText.getText().length());
        }
        // The dialog is shown even without a drawer, and then keeps whatever text it last held.
        mViewHolder.couponDialog.show();
        AlertDialogUtils.setButtonsColors(getContext(), mViewHolder.couponDialog);
    }

    /**
     * The quantity dialog has no button listeners; a choice is made by tapping a row, and either
     * button simply closes the dialog.
     */
    private AlertDialog createDialog(View content, int title) {
        return createDialog(content, title, null, null);
    }

    /**
     * Null listeners are allowed here; an AlertDialog button dismisses its dialog after running
     * any listener.
     */
    private AlertDialog createDialog(View content, int title, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(content)
                .setNegativeButton(R.string.checkout_dialog_negative, negativeListener)
                .setPositiveButton(R.string.checkout_dialog_positive, positiveListener)
                .create();
    }

    private void showKeyboard(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) mViewHolder.couponDialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, which the dialog
        // buttons do.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * The host activity must be a PelleniaActivity; the focused view of the coupon dialog is what
     * gets the keyboard hidden.
     */
    private void hideKeyboardIfNeeded() {
        ((PelleniaActivity) getActivity()).hideSoftKeyboard(mViewHolder.couponDialog.getCurrentFocus());
    }

    /**
     * Hides the whole input block behind the loader; updateVisibility reverses this once the
     * drawer answers.
     */
    public void showQuantityCouponContainerAsLoading() {
        mViewHolder.quantityCouponContainer.setVisibility(View.GONE);
        mViewHolder.loadingContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Affects only the coupon spinner; the quantity and coupon block stays visible.
     */
    public void showCouponContainerAsLoading() {
        mViewHolder.loadingCouponContainer.setVisibility(View.VISIBLE);
    }

    public void hideLoadingContainer() {
        mViewHolder.loadingCouponContainer.setVisibility(View.GONE);
    }

    public void updateContent() {
        updateInputs();
    }

    /**
     * The error is shown without consulting the drawer. A later updateInputs may hide it again,
     * according to the drawer's own flags.
     */
    public void updateErrorContent(CartUpdateType cartUpdateType) {
        if (CartUpdateType.COUPON.equals(cartUpdateType)) {
            mViewHolder.couponSuccessMsgContainer.setVisibility(View.GONE);
            mViewHolder.couponErrorMsg.setVisibility(View.VISIBLE);
            mViewHolder.couponErrorMsg.setText(R.string.checkout_cart_update_error_coupon);
        } else if (CartUpdateType.QUANTITY.equals(cartUpdateType)) {
            mViewHolder.quantityUpdateErrorView.setVisibility(View.VISIBLE);
        }
    }

    private void updateInputs() {
        updateVisibility();
        showQuantity();
        showCoupon();
    }

    /**
     * When the drawer says inputs should not show, both the block and the loader are hidden. With
     * no drawer, visibility is left as it was.
     */
    private void updateVisibility() {
        CartProductInputsDrawer drawer = getCartDrawer();
        if (drawer != null) {
            if (drawer.shouldShowInputs()) {
                mViewHolder.quantityCouponContainer.setVisibility(View.VISIBLE);
                mViewHolder.loadingContainer.setVisibility(View.GONE);
            } else {
                mViewHolder.quantityCouponContainer.setVisibility(View.GONE);
                mViewHolder.loadingContainer.setVisibility(View.GONE);
            }
        }
    }

    public CartProductInputsDrawer getCartDrawer() {
        return mListener != null ? mListener.getCartDrawer() : null;
    }

    /**
     * The quantity error view follows the drawer's count-update flag each time the inputs refresh.
     */
    private void showQuantity() {
        CartProductInputsDrawer drawer = getCartDrawer();
        if (drawer != null) {
            mViewHolder.quantityTextView.setText(String.valueOf(drawer.getSelectedQuantity()));
            if (drawer.shouldShowCountUpdateError()) {
                mViewHolder.quantityUpdateErrorView.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.quantityUpdateErrorView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The steps run in order and the valid-coupon step wins. If the drawer reports both an error
     * and a valid coupon, the error message is hidden and the success message is shown.
     */
    private void showCoupon() {
        CartProductInputsDrawer drawer = getCartDrawer();
        if (drawer != null) {
            String coupon = drawer.getCoupon();
            if (StringUtils.isNotEmpty(coupon)) {
                // A non-empty coupon switches the title and shows the code; an empty or missing
                // one hides the value.
                mViewHolder.couponEditTextTitle.setText(R.string.product_detail_coupon);
                mViewHolder.couponEditTextValue.setVisibility(View.VISIBLE);
                mViewHolder.couponEditTextValue.setText(coupon);
            } else {
                mViewHolder.couponEditTextTitle.setText(R.string.checkout_cart_item_title_coupon);
                mViewHolder.couponEditTextValue.setVisibility(View.GONE);
            }
            if (drawer.shouldShowCouponError()) {
                mViewHolder.couponSuccessMsgContainer.setVisibility(View.GONE);
                mViewHolder.couponErrorMsg.setVisibility(View.VISIBLE);
                mViewHolder.couponErrorMsg.setText(drawer.getCouponErrorMsg());
            } else {
                mViewHolder.couponErrorMsg.setVisibility(View.GONE);
                // The success container is also hidden here, and only the valid-coupon block below
                // shows it again.
                mViewHolder.couponSuccessMsgContainer.setVisibility(View.GONE);

            }

            if(drawer.shouldShowCouponValid()) {
                mViewHolder.couponAddedView.setVisibility(View.VISIBLE);
                mViewHolder.couponAddView.setVisibility(View.INVISIBLE);
                mViewHolder.couponErrorMsg.setVisibility(View.GONE);
                mViewHolder.couponSuccessMsgContainer.setVisibility(View.VISIBLE);
                mViewHolder.couponSuccessMsg.setText(getText(R.string.product_detail_coupon_valid));
                // The drawer's discount is formatted into the success string resource.
                mViewHolder.couponSuccessMsgValue.setText(getString(R.string.product_detail_coupon_valid_value, drawer.getCouponDiscount()));
            } else {
                mViewHolder.couponAddedView.setVisibility(View.INVISIBLE);
                mViewHolder.couponAddView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the interface fails at attach instead of failing later on first use.
        if (context instanceof OnProductDetailCouponListener) {
            mListener = (OnProductDetailCouponListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement " + OnProductDetailCouponListener.class.toString());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnProductDetailCouponListener {
        void editQuantity(Integer quantity);
        void editCoupon(String coupon);
        CartProductInputsDrawer getCartDrawer();
    }

    /**
     * The layout views are looked up once and kept in final fields. The dialog fields stay mutable
     * because they are filled in lazily.
     */
    private class ViewHolder {

        private final RelativeLayout productSetupQuantityContainer;
        private final TextView quantityTextView;
        private final TextView quantityUpdateErrorView;
        private final RelativeLayout productSetupCouponContainer;
        private final TextView couponEditTextTitle;
        private final TextView couponEditTextValue;
        private final ImageView couponAddView;
        private final ImageView couponAddedView;
        private final TextView couponErrorMsg;
        private final LinearLayout couponSuccessMsgContainer;
        private final TextView couponSuccessMsg;
        private final TextView couponSuccessMsgValue;
        private final LinearLayout quantityCouponContainer;
        private final View loadingContainer;
        private final ProgressBar loadingCouponContainer;

        private AlertDialog quantityDialog;
        private AlertDialog couponDialog;
        private ListView quantityDialogInput;
        private View couponDialogInput;
        private EditText couponDialogEditText;

        public ViewHolder(View root) {
            quantityCouponContainer = (LinearLayout) root.findViewById(R.id.llQuantityCouponContainer);
            loadingContainer = root.findViewById(R.id.llLoadingContainer);
            productSetupQuantityContainer = (RelativeLayout) root.findViewById(R.id.rlQuantityContainer);
            quantityTextView = (TextView) root.findViewById(R.id.tvProductSetupQuantity);
            quantityUpdateErrorView = (TextView) root.findViewById(R.id.tvQuantityUpdateError);
            productSetupCouponContainer = (RelativeLayout) root.findViewById(R.id.rlCouponContainer);
            couponAddView = (ImageView) root.findViewById(R.id.ivProductSetupCouponAdd);
            couponAddedView = (ImageView) root.findViewById(R.id.ivProductSetupCouponAdded);
            couponEditTextTitle = (TextView) root.findViewById(R.id.tvProductSetupCouponTitle);
            couponEditTextValue = (TextView) root.findViewById(R.id.tvProductSetupCouponValue);
            couponErrorMsg = (TextView) root.findViewById(R.id.tvCouponErrorMsg);
            couponSuccessMsgContainer = (LinearLayout) root.findViewById(R.id.llCouponSuccessMsg);
            couponSuccessMsg = (TextView) root.findViewById(R.id.tvCouponSuccessMsg);
            couponSuccessMsgValue = (TextView) root.findViewById(R.id.tvCouponSuccessMsgValue);
            loadingCouponContainer = (ProgressBar) root.findViewById(R.id.pbLoadingCouponContainer);
        }
    }

    /**
     * Tells updateErrorContent which edit failed, and so which error view to show.
     */
    public enum CartUpdateType {
        QUANTITY, COUPON;
    }
}
