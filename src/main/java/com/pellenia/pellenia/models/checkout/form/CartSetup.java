/*
 * Describes the product a checkout starts from: product and catalog ids, quantity, optional coupon
 * and warranty ids and a category. It also carries display data (image URL, image width, price,
 * description) that setters can fill in later. It is parcelable, and the Parcel constructor and
 * writeToParcel share one fixed field order. fromProductDetail builds the minimal form with only
 * the ids, quantity and coupon.
 */
package com.pellenia.pellenia.models.checkout.form;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import java.math.BigDecimal;

public class CartSetup implements Parcelable {
    public static final Parcelable.Creator<CartSetup> CREATOR = new Parcelable.Creator<CartSetup>() {
        @Override
        public CartSetup createFromParcel(Parcel in) {
            return new CartSetup(in);
        }

        @Override
        public CartSetup[] newArray(int size) {
            return new CartSetup[size];
        }
    };

    @Nullable private String productId;
    @Nullable private String catalogId;
    @Nullable private String productImageUrl;
    @Nullable private Integer productImageMaxWidth;
    @Nullable private BigDecimal productPrice;
    @Nullable private String productDescription;
    /**
     * A primitive int, so it is never null; the no-arg constructor leaves it at 0.
     */
    private int quantity;
    @Nullable private String warrantyId;
    @Nullable private String couponId;
    @Nullable private String category;

    /**
     * Sets every field to null and quantity to 0; CheckoutForm's no-arg constructor builds its
     * cart this way.
     */
    public CartSetup() {
        this(null, null, null, null, null,
                null, 0, null, null, null);
    }

    public CartSetup(@Nullable String productId, @Nullable String catalogId,
                     @Nullable String productImageUrl, @Nullable Integer productImageMaxWidth,
                     @Nullable BigDecimal productPrice, @Nullable String productDescription,
                     int quantity, @Nullable String warrantyId, @Nullable String couponId,
                     @Nullable String category) {
        this.productId = productId;
        this.catalogId = catalogId;
        this.productImageUrl = productImageUrl;
        this.productImageMaxWidth = productImageMaxWidth;
        this.productPrice = productPrice;
        this.productDescription = productDescription;
        this.quantity = quantity;
        this.warrantyId = warrantyId;
        this.couponId = couponId;
        this.category = category;
    }

    /**
     * Reads in the order writeToParcel writes: productId, catalogId, image URL, image width,
     * price, description, quantity, warrantyId, couponId, category. Width and price use readValue
     * because they are nullable objects, and readInt could not represent a missing width.
     */
    protected CartSetup(Parcel in) {
        productId = in.readString();
        catalogId = in.readString();
        productImageUrl = in.readString();
        productImageMaxWidth = (Integer) in.readValue(Integer.class.getClassLoader());
        productPrice = (BigDecimal) in.readValue(BigDecimal.class.getClassLoader());
        productDescription = in.readString();
        quantity = in.readInt();
        warrantyId = in.readString();
        couponId = in.readString();
        category = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings are written as they are, so nulls come back as nulls. Width and price go through
        // writeValue, which handles null and carries BigDecimal as a Serializable.
        dest.writeString(productId);
        dest.writeString(catalogId);
        dest.writeString(productImageUrl);
        dest.writeValue(productImageMaxWidth);
        dest.writeValue(productPrice);
        dest.writeString(productDescription);
        dest.writeInt(quantity);
        dest.writeString(warrantyId);
        dest.writeString(couponId);
        dest.writeString(category);
    }

    @Nullable public String getCouponId() { return couponId; }

    @Nullable public String getWarrantyId() { return warrantyId; }

    @Nullable public String getProductId() { return productId; }

    public int getQuantity() { return quantity; }

    @Nullable public String getCatalogId() { return catalogId; }

    @Nullable public String getProductImageUrl() { return productImageUrl; }

    @Nullable public Integer getProductImageMaxWidth() { return productImageMaxWidth; }

    @Nullable public String getProductDescription() { return productDescription; }

    @Nullable public BigDecimal getProductPrice() { return productPrice; }

    @Nullable public String getCategory() { return category; }

    @Override
    public String toString() {
        return "CartSetup{" +
                "productId='" + productId + '\'' +
                ", catalogId='" + catalogId + '\'' +
                ", productImageUrl='" + productImageUrl + '\'' +
                ", productImageMaxWidth=" + productImageMaxWidth +
                ", productPrice=" + productPrice +
                ", productDescription='" + productDescription + '\'' +
                ", quantity=" + quantity +
                ", warrantyId='" + warrantyId + '\'' +
                ", couponId='" + couponId + '\'' +
                ", category='" + category + '\'' +
                '}';
    }

    /**
     * Example: fromProductDetail("p1", "c1", 2, null) yields quantity 2, with image, price,
     * description, warranty and category all null. Only image URL, image width, price and
     * description have setters here, so warrantyId and category stay null for carts built this
     * way.
     */
    public static CartSetup fromProductDetail(String productID, String catalogID,
                                              int quantity, String couponID) {
        return new CartSetup(productID, catalogID, null, null,
                null, null, quantity, null, couponID, null);
    }

    /**
     * Filled in after creation, once an image URL has been worked out for the product.
     */
    public void setProductImageUrl(@Nullable String calculatedImageUrl) { this.productImageUrl = calculatedImageUrl; }

    public void setProductImageMaxWidth(@Nullable Integer imageMaxWidth) { this.productImageMaxWidth = imageMaxWidth; }

    public void setProductPrice(@Nullable BigDecimal price) { this.productPrice = price; }

    public void setProductDescription(@Nullable String description) { this.productDescription = description; }
}
