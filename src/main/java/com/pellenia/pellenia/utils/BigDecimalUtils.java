/*
 * Null handling for BigDecimal values, plus conversion to and from strings for parcels.
 */
package com.pellenia.pellenia.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.math.BigDecimal;

public class BigDecimalUtils {

    private BigDecimalUtils() {
        throw new AssertionError(getClass().toString() + " cannot be instantiated.");
    }

    @NonNull
    public static BigDecimal safeBigDecimal(@Nullable BigDecimal value) {
        // Treats a missing amount as zero, so sums and comparisons need no null check.
        return value == null ? BigDecimal.ZERO : value;
    }

    @NonNull
    public static String asParcelableValue(@Nullable BigDecimal bigDecimal) {
        if (bigDecimal != null) {
            return bigDecimal.toString();
        } else {
            return "";
        }
    }

    @Nullable
    public static BigDecimal fromParcelableValue(@Nullable String parcelableValue) {
        // An input that StringUtils.isNotEmpty rejects maps back to null, which pairs with the
        // empty string written for null. A non-numeric string makes the BigDecimal constructor
        // throw NumberFormatException.
        if (StringUtils.isNotEmpty(parcelableValue)) {
            return new BigDecimal(parcelableValue);
        } else {
            return null;
        }
    }
}
