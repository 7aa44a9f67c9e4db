/*
 * Captures a fixed copy of the values a cart product-detail view displays, so they can be passed
 * between Android components as a Parcelable. The constructor reads every display value once from
 * any CartProductDetailDrawable. writeToParcel and the Parcel constructor then carry those values
 * in one shared field order. The interface's mutators are empty and getCart returns null, so a
 * snapshot never reflects later changes to its source.
 */
package com.pellenia.pellenia.models.checkout;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.models.checkout.form.CheckoutForm;
import com.pellenia.pellenia.models.checkout.network.Cart;
import com.pellenia.pellenia.utils.BooleanUtils;
import com.pellenia.pellenia.views.checkout.CartProductDetailDrawable;

public class CartSnapshot implements Parcelable, CartProductDetailDrawable {

    /**
     * Prices are kept as the strings the source returns, each paired with a flag that says whether
     * the view shows it.
     */
    private String financialPrice;
    private boolean showFinancialCost;

    private String shippingPrice;
    private boolean showShippingCost;
    private boolean showNoStock;
    private String totalPrice;

    private boolean showCouponSaving;
    private String couponSaving;
    private boolean showWarranty;
    private String warrantyPrice;
    private String subtotalPrice;
    private boolean showSaving;
    private String readableSaving;

    private String title;
    private String imageUrl;
    /**
     * Boxed so that a missing maximum width stays null; for the same reason it is parcelled with
     * writeValue and readValue.
     */
    private Integer imageMaxWidth;
    private boolean showWarrantyAction;

    /**
     * Copied from the source's shouldInvalidatePaymentPrice. The no-op invalidatePaymentPrice
     * below never changes it.
     */
    private boolean invalidatePaymentPrice;

    /**
     * Each value is read exactly once here, and the getters return these copies rather than live
     * values from the source.
     */
    public CartSnapshot(@NonNull CartProductDetailDrawable cart) {
        this.financialPrice = cart.getFinancialPrice();
        this.showFinancialCost = cart.shouldShowFinancialCost();
        this.shippingPrice = cart.getShippingPrice();
        this.showShippingCost = cart.shouldShowShippingCost();
        this.showNoStock = cart.shouldShowNoStock();
        this.totalPrice = cart.getTotalPrice();

        this.showCouponSaving = cart.shouldShowCouponSaving();
        this.couponSaving = cart.getCouponSaving();
        this.showWarranty = cart.shouldShowWarranty();
        this.warrantyPrice = cart.getWarrantyPrice();
        this.subtotalPrice = cart.getSubtotalPrice();

        this.showSaving = cart.shouldShowSaving();
        this.readableSaving = cart.getReadableSaving();

        this.title = cart.getTitle();
        this.imageUrl = cart.getImageUrl();
        this.imageMaxWidth = cart.getImageMaxWidth();

        this.showWarrantyAction = cart.shouldShowWarrantyAction();

        this.invalidatePaymentPrice = cart.shouldInvalidatePaymentPrice();
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field on one side only shifts every later read and corrupts the snapshot.
     * Booleans come back from single bytes through BooleanUtils.
     */
    protected CartSnapshot(Parcel in) {
        financialPrice = in.readString();
        showFinancialCost = BooleanUtils.fromParcelableValue(in.readByte());
        shippingPrice = in.readString();
        showShippingCost = BooleanUtils.fromParcelableValue(in.readByte());
        showNoStock = BooleanUtils.fromParcelableValue(in.readByte());
        totalPrice = in.readString();
        showCouponSaving = BooleanUtils.fromParcelableValue(in.readByte());
        couponSaving = in.readString();
        showWarranty = BooleanUtils.fromParcelableValue(in.readByte());
        warrantyPrice = in.readString();
        subtotalPrice = in.readString();
        showSaving = BooleanUtils.fromParcelableValue(in.readByte());
        readableSaving = in.readString();
        title = in.readString();
        imageUrl = in.readString();
        // readValue returns null when a null was written, so a null width comes back as null
        // rather than zero.
        imageMaxWidth = (Integer) in.readValue(Integer.class.getClassLoader());
        showWarrantyAction = BooleanUtils.fromParcelableValue(in.readByte());
        invalidatePaymentPrice = BooleanUtils.fromParcelableValue(in.readByte());
    }

    /**
     * Required by Parcelable for unparcelling; createFromParcel delegates to the Parcel
     * constructor.
     */
    public static final Creator<CartSnapshot> CREATOR = new Creator<CartSnapshot>() {
        @Override
        public CartSnapshot createFromParcel(Parcel in) {
            return new CartSnapshot(in);
        }

        @Override
        public CartSnapshot[] newArray(int size) {
            return new CartSnapshot[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the layout that the Parcel constructor reads back.
        dest.writeString(financialPrice);
        // Each boolean becomes one byte through BooleanUtils, matching the fromParcelableValue
        // reads.
        dest.writeByte(BooleanUtils.asParcelableValue(showFinancialCost));
        dest.writeString(shippingPrice);
        dest.writeByte(BooleanUtils.asParcelableValue(showShippingCost));
        dest.writeByte(BooleanUtils.asParcelableValue(showNoStock));
        dest.writeString(totalPrice);
        dest.writeByte(BooleanUtils.asParcelableValue(showCouponSaving));
        dest.writeString(couponSaving);
        dest.writeByte(BooleanUtils.asParcelableValue(showWarranty));
        dest.writeString(warrantyPrice);
        dest.writeString(subtotalPrice);
        dest.writeByte(BooleanUtils.asParcelableValue(showSaving));
        dest.writeString(readableSaving);
        dest.writeString(title);
        dest.writeString(imageUrl);
        dest.writeValue(imageMaxWidth);
        dest.writeByte(BooleanUtils.asParcelableValue(showWarrantyAction));
        dest.writeByte(BooleanUtils.asParcelableValue(invalidatePaymentPrice));
    }

    @NonNull
    public static CartSnapshot fromCartDrawer(@NonNull CartProductDetailDrawable cart) {
        return new CartSnapshot(cart);
    }

    /**
     * Left empty because a snapshot's display flags stay fixed once captured.
     */
    @Override
    public void forceHideSaving() {
    }

    @Override
    public void setCart(@Nullable Cart cart) {
    }

    @Nullable
    @Override
    public Cart getCart() {
        return null;
    }

    @Nullable
    @Override
    public String getFinancialPrice() {
        return financialPrice;
    }

    @Override
    public boolean shouldShowFinancialCost() {
        return showFinancialCost;
    }

    @Nullable
    @Override
    public String getShippingPrice() {
        return shippingPrice;
    }

    @Override
    public boolean shouldShowShippingCost() {
        return showShippingCost;
    }

    @Override
    public boolean shouldShowNoStock() {
        return showNoStock;
    }

    @Nullable
    @Override
    public String getTotalPrice() {
        return totalPrice;
    }

    @Override
    public boolean shouldShowCouponSaving() {
        return showCouponSaving;
    }

    @Nullable
    @Override
    public String getCouponSaving() {
        return couponSaving;
    }

    @Override
    public boolean shouldShowWarranty() {
        return showWarranty;
    }

    @Nullable
    @Override
    public String getWarrantyPrice() {
        return warrantyPrice;
    }

    @Nullable
    @Override
    public String getSubtotalPrice() {
        return subtotalPrice;
    }

    @Override
    public boolean shouldShowSaving() {
        return showSaving;
    }

    @Nullable
    @Override
    public String getReadableSaving() {
        return readableSaving;
    }

    @Nullable
    @Override
    public String getTitle() {
        return title;
    }

    @Nullable
    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Nullable
    @Override
    public Integer getImageMaxWidth() {
        return imageMaxWidth;
    }

    @Override
    public boolean shouldShowWarrantyAction() {
        return showWarrantyAction;
    }

    /**
     * This setter and invalidatePaymentPrice are no-ops. The invalidation state is only what
     * shouldInvalidatePaymentPrice captured.
     */
    @Override
    public void setShouldTotalPriceContainerBeVisible(boolean shouldTotalPriceContainerBeVisible) {
    }

    @Override
    public void invalidatePaymentPrice() {
    }

    /**
     * Returns the flag as it was read from the source at construction or from the parcel.
     */
    @Override
    public boolean shouldInvalidatePaymentPrice() {
        return invalidatePaymentPrice;
    }

    /**
     * Ignored like the other mutators; a snapshot keeps no checkout form.
     */
    @Override
    public void setCheckout(@Nullable CheckoutForm checkoutForm) {
    }

}
