/*
 * Represents a coupon code with its check outcome, message and discount. Only the id is set by the
 * constructor.
 */
package com.pellenia.pellenia.models.checkout.network;

import android.support.annotation.Nullable;

import com.pellenia.pellenia.utils.StringUtils;

import java.math.BigDecimal;

public class Coupon {

    @Nullable
    private String id;
    @Nullable
    private String result;
    @Nullable
    private String msg;
    @Nullable
    private BigDecimal discount;

    public Coupon(@Nullable String id) {
        this.id = id;
    }

    @Nullable
    public String getId() {
        return id;
    }

    @Nullable
    public String getMsg() {
        return msg;
    }

    @Nullable
    public BigDecimal getDiscount() {
        return discount;
    }

    /**
     * Case-insensitive match against VALID, so a null result is not valid.
     */
    public boolean isValid() {
        return "VALID".equalsIgnoreCase(result);
    }

    /**
     * Any non-empty result counts as verified, so a coupon that was checked but rejected is
     * verified yet not valid.
     */
    public boolean isVerified() {
        return StringUtils.isNotEmpty(result);
    }
}
