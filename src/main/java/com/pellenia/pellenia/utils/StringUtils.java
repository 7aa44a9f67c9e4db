/*
 * Static text helpers: null-tolerant emptiness and trimming checks, case-insensitive search,
 * capitalization, joining and splitting, and price and percent formatting for display.
 */
package com.pellenia.pellenia.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * Argentine pesos: "." groups thousands and "," separates cents, e.g. "$1.041,58".
     */
    private static final String PRICE_PATTERN = "$#,##0.00";
    private static final String PERCENT_SUFFIX = "%";

    private StringUtils() {
        throw new AssertionError(getClass().toString() + " cannot be instantiated.");
    }

    public static boolean isEmpty(@Nullable CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(@Nullable CharSequence text) {
        return !isEmpty(text);
    }

    /**
     * True unless the text is made of digits only. Null and empty text are not numeric.
     */
    public static boolean isNotNumeric(@Nullable String text) {
        // matches() tests the whole string. Example: "123" gives false, while "12a", "-1" and ""
        // give true.
        return isEmpty(text) || !text.matches("\\d+");
    }

    public static boolean containsIgnoreCase(@Nullable String text, @Nullable String search) {
        // Both sides are lower-cased in the default locale before the substring test, so an empty
        // search matches any non-null text.
        return text != null && search != null && text.toLowerCase().contains(search.toLowerCase());
    }

    /**
     * Upper-cases the first letter only: "ipoint" gives "Ipoint".
     */
    @Nullable
    public static String capitalize(@Nullable String text) {
        // Only a single character is upper-cased, in the default locale. Example: "a" gives "A".
        return isEmpty(text) ? text : text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * Null becomes an empty string.
     */
    @NonNull
    public static String safeString(@Nullable String text) {
        return text != null ? text : "";
    }

    /**
     * Trims the text. Null stays null.
     */
    @Nullable
    public static String safeTrim(@Nullable String text) {
        return text != null ? text.trim() : null;
    }

    @NonNull
    public static String join(@NonNull List<String> items, @NonNull String separator) {
        // Every item is kept as it is. A null item is appended as the text "null", because
        // StringBuilder does that.
        return join(items, separator, new Joinable<String>() {
            @Override
            public String getDescription(String item) {
                return item;
            }

            @Override
            public boolean shouldJoin(String item) {
                return true;
            }
        });
    }

    /**
     * Joins the description of each item that should be joined, e.g. "a=1&b=2".
     */
    @NonNull
    public static <T> String join(@NonNull List<T> items, @NonNull String separator, @NonNull Joinable<T> joinable) {
        StringBuilder builder = new StringBuilder();
        for (T item : items) {
            if (joinable.shouldJoin(item)) {
                // The separator is added only when the builder already holds text. Example: kept
                // descriptions "" and "b" with "," give "b", not ",b".
                if (builder.length() > 0) {
                    builder.append(separator);
                }
                builder.append(joinable.getDescription(item));
            }
        }
        return builder.toString();
    }

    /**
     * The inverse of join: "a,b" gives a mutable [a, b], and an empty text an empty list.
     */
    @NonNull
    public static List<String> getList(@Nullable String text, @NonNull String separator) {
        return isEmpty(text)
                ? new ArrayList<String>()
                : new ArrayList<>(Arrays.asList(text.split(Pattern.quote(separator))));
    }

    /**
     * Formats a price such as 1041.58 as "$1.041,58". Null gives an empty string.
     */
    @NonNull
    public static String pelleniaPrice(@Nullable BigDecimal price) {
        if (price == null) {
            return "";
        }
        // The es-AR symbols turn the pattern's "," and "." into "." and ",". DecimalFormat rounds
        // HALF_EVEN by default, so 1.005 gives "$1,00".
        DecimalFormat format = new DecimalFormat(PRICE_PATTERN, new DecimalFormatSymbols(new Locale("es", "AR")));
        return format.format(price);
    }

    /**
     * Whole percent, rounded down: 25.7 gives "25%". Null gives an empty string.
     */
    @NonNull
    public static String pelleniaPercent(@Nullable BigDecimal percent) {
        // Rounding DOWN truncates toward zero, so -25.7 gives "-25%". toPlainString keeps large
        // values out of exponent notation, so 1E+3 gives "1000%".
        return percent != null ? percent.setScale(0, RoundingMode.DOWN).toPlainString() + PERCENT_SUFFIX : "";
    }

    /**
     * Decides which items join() takes and the text each one contributes.
     */
    public interface Joinable<T> {
        String getDescription(T item);

        boolean shouldJoin(T item);
    }
}
