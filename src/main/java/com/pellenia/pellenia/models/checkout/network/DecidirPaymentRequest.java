/*
 * Carries a target URL and a list of key-value properties, and renders the properties as a query
 * string joined with &. It travels between components as a Parcelable. The parcel holds the
 * property list first and the URL second, and the constructor reads them in that same order.
 */
package com.pellenia.pellenia.models.checkout.network;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.utils.CollectionUtils;
import com.pellenia.pellenia.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DecidirPaymentRequest implements Parcelable {

    private static final String PROPERTIES_SEPARATOR = "&";

    /**
     * Starts as an empty list because the parcel constructor fills it in place with readTypedList,
     * which needs an existing list.
     */
    @Nullable
    private List<DecidirProperty> properties = new ArrayList<>();
    @Nullable
    private String url;

    @NonNull
    public String getPropertiesAsQueryString() {
        return StringUtils.join(getProperties(), PROPERTIES_SEPARATOR, new StringUtils.Joinable<DecidirProperty>() {
            @Override
            @Nullable
            public String getDescription(DecidirProperty item) {
                return item.getQueryString();
            }

            // Skips properties whose query string is null, which are those with an empty key, so
            // they add no piece to the result.
            @Override
            public boolean shouldJoin(DecidirProperty item) {
                return item.getQueryString() != null;
            }
        });
    }

    @NonNull
    private List<DecidirProperty> getProperties() {
        return CollectionUtils.safeList(properties);
    }

    @Nullable
    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(CollectionUtils.safeList(properties));
        dest.writeString(StringUtils.safeString(url));
    }

    public static final Creator<DecidirPaymentRequest> CREATOR = new Creator<DecidirPaymentRequest>() {
        @Override
        public DecidirPaymentRequest createFromParcel(Parcel in) {
            return new DecidirPaymentRequest(in);
        }

        @Override
        public DecidirPaymentRequest[] newArray(int size) {
            return new DecidirPaymentRequest[size];
        }
    };

    protected DecidirPaymentRequest(Parcel in) {
        in.readTypedList(properties, DecidirProperty.CREATOR);
        url = in.readString();
    }
}
