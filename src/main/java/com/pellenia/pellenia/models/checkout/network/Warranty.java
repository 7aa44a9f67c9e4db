/*
 * Pairs an optional WarrantyDetail (id and price) with a coverage period text and orders
 * warranties by the month count parsed from texts like "12 m". Texts without the " m" suffix, such
 * as the shared factory instance's period, rank as INVALID_PERIOD (-1), below any non-negative
 * month count. Equality and hashing combine the detail, which matches on id alone ignoring case,
 * with the raw period text.
 */
package com.pellenia.pellenia.models.checkout.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.utils.StringUtils;

import java.math.BigDecimal;

public class Warranty implements Comparable<Warranty> {

    private static final String FACTORY_COVERAGE_PERIOD = "De fábrica";
    private static final String MONTHS_SUFFIX = " m";
    private static final int INVALID_PERIOD = -1;
    /**
     * One shared instance with no id and zero price, returned by factoryInstance on every call.
     */
    @NonNull
    private static Warranty factoryWarranty =
            new Warranty(new WarrantyDetail(null, BigDecimal.ZERO), FACTORY_COVERAGE_PERIOD);
    @Nullable
    private WarrantyDetail warranty;
    @Nullable
    private String coveragePeriod;

    public Warranty(@Nullable WarrantyDetail warranty, @Nullable String coveragePeriod) {
        this.warranty = warranty;
        this.coveragePeriod = coveragePeriod;
    }

    @Nullable
    public WarrantyDetail getWarranty() {
        return warranty;
    }

    @Nullable
    public String getCoveragePeriod() {
        int period = getCoverageIntegerPeriod();
        // Returns the bare number when a month count parses, e.g. "12 m" gives "12"; otherwise
        // returns the stored text unchanged, possibly null.
        return period != INVALID_PERIOD ? Integer.toString(period) : coveragePeriod;
    }

    @NonNull
    public static Warranty factoryInstance() {
        return factoryWarranty;
    }

    @Override
    public int compareTo(@Nullable Warranty another) {
        // A null argument sorts this warranty first. Example: "6 m" against "12 m" compares 6 with
        // 12 and yields -1; two unparseable periods both give -1 and compare as 0.
        int result = -1;
        if (another != null) {
            int me = getCoverageIntegerPeriod();
            int other = another.getCoverageIntegerPeriod();
            if (me >= other) {
                result = me == other ? 0 : 1;
            }
        }
        return result;
    }

    private int getCoverageIntegerPeriod() {
        if (StringUtils.isNotEmpty(coveragePeriod)) {
            if (coveragePeriod.contains(MONTHS_SUFFIX)) {
                // Takes the text before the first " m", so "24 m" becomes 24; a non-numeric prefix
                // makes parseInt throw NumberFormatException.
                return Integer.parseInt(coveragePeriod.substring(0, coveragePeriod.indexOf(MONTHS_SUFFIX)));
            }
        }
        return INVALID_PERIOD;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Warranty warranty1 = (Warranty) o;

        // WarrantyDetail equality ignores price, so two warranties with the same id (in any case)
        // and the same period text are equal even at different prices.
        if (warranty != null ? !warranty.equals(warranty1.warranty) : warranty1.warranty != null) {
            return false;
        }
        return coveragePeriod != null ? coveragePeriod.equals(warranty1.coveragePeriod) : warranty1.coveragePeriod == null;

    }

    @Override
    public int hashCode() {
        int result = warranty != null ? warranty.hashCode() : 0;
        result = 31 * result + (coveragePeriod != null ? coveragePeriod.hashCode() : 0);
        return result;
    }

    public boolean notEquals(Warranty warranty) {
        return !equals(warranty);
    }

    @Nullable
    public BigDecimal getPrice() {
        return getWarranty() != null ? getWarranty().getPrice() : null;
    }

    @Nullable
    public String getWarrantyId() {
        return getWarranty() != null ?  getWarranty().getXid() : null;
    }
}
