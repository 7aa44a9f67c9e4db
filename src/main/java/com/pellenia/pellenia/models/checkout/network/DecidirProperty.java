/*
 * Holds one nullable key-value pair that renders itself as a query-string piece. It can be
 * parcelled, writing and reading the key and then the value in the same order.
 */
package com.pellenia.pellenia.models.checkout.network;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.utils.StringUtils;

public class DecidirProperty implements Parcelable {

    @Nullable
    private String key;
    @Nullable
    private String value;

    /**
     * An empty key yields null, so the pair is skipped. Otherwise key and value are joined with =,
     * so key amount with value 100 gives amount=100. The value passes through
     * StringUtils.safeString first.
     */
    @Nullable
    public String getQueryString() {
        return StringUtils.isEmpty(key) ? null : key + "=" + StringUtils.safeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }

    public static final Creator<DecidirProperty> CREATOR = new Creator<DecidirProperty>() {
        @Override
        public DecidirProperty createFromParcel(Parcel in) {
            return new DecidirProperty(in);
        }

        @Override
        public DecidirProperty[] newArray(int size) {
            return new DecidirProperty[size];
        }
    };

    protected DecidirProperty(Parcel in) {
        key = in.readString();
        value = in.readString();
    }
}
