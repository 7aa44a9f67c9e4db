/*
 * Builds the app's deep-link Uris. For each destination it formats a string resource with
 * BuildConfig.DEEPLINK_PREFIX as the first argument and the destination's values after it, then
 * parses the result. The order of the arguments must match the placeholders in each resource.
 */
package com.pellenia.pellenia.utils;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.pellenia.pellenia.BuildConfig;
import com.pellenia.pellenia.R;

public class DeepLinkingUrisUtils {
    @NonNull
    public static Uri getOpenProductDetailUri(@NonNull Context context, @NonNull String productXid) {
        // The product xid is inserted without encoding.
        return Uri.parse(context.getResources().getString(R.string.deeplink_product_detail, BuildConfig.DEEPLINK_PREFIX, productXid));
    }

    @NonNull
    public static Uri getOpenProductsByCategoryUri(@NonNull Context context, @NonNull String categoryId, @NonNull String title) {
        // The title passes through Uri.encode so spaces or reserved characters cannot break the
        // Uri; for example, "Red shoes" becomes "Red%20shoes". The category id is inserted as
        // given.
        return Uri.parse(context.getResources().getString(R.string.deeplink_products_category, BuildConfig.DEEPLINK_PREFIX, categoryId, Uri.encode(title)));
    }

    @NonNull
    public static Uri getOpenProductsByListUri(@NonNull Context context, @NonNull String listId, @NonNull String title) {
        return Uri.parse(context.getResources().getString(R.string.deeplink_products_list, BuildConfig.DEEPLINK_PREFIX, listId, Uri.encode(title)));
    }

    @NonNull
    public static Uri getOpenProductsBySearchUri(@NonNull Context context, @NonNull String searchString, @NonNull String title) {
        // Both the search text and the title are encoded, since either may contain characters such
        // as & or / that would otherwise split the query or the path.
        return Uri.parse(context.getResources().getString(R.string.deeplink_products_search_string, BuildConfig.DEEPLINK_PREFIX, Uri.encode(searchString), Uri.encode(title)));
    }

    @NonNull
    public static Uri getOpenProductPaymentMethodUri(@NonNull Context context, @NonNull String productXid) {
        return Uri.parse(context.getResources().getString(R.string.deeplink_product_payment_method, BuildConfig.DEEPLINK_PREFIX, productXid));
    }

    @NonNull
    public static Uri getOpenAppPreferencesPanelUri(@NonNull Context context) {
        return Uri.parse(context.getResources().getString(R.string.deeplink_debug_app_preferences, BuildConfig.DEEPLINK_PREFIX));
    }
}
