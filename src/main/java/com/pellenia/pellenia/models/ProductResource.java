/*
 * Describes one media resource of a product by type, URL, thumbnail URL and a width limit, and can
 * travel in a Parcel. The Parcel constructor reads fields in the same order writeToParcel writes
 * them, so the two must change together. Type checks compare the type text ignoring case.
 */
package com.pellenia.pellenia.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class ProductResource implements Parcelable {
    public static final Parcelable.Creator<ProductResource> CREATOR = new Parcelable.Creator<ProductResource>() {
        @Override
        public ProductResource createFromParcel(Parcel in) {
            return new ProductResource(in);
        }

        @Override
        public ProductResource[] newArray(int size) {
            return new ProductResource[size];
        }
    };
    /**
     * This is an upper bound applied by getMaxWidth, not a fallback for a missing width.
     */
    private static final int DEFAULT_MAX_WIDTH = 1000;

    @Nullable
    private String type;
    @Nullable
    private String url;
    @Nullable
    private String thumbUrl;
    @Nullable
    private Integer maxWidth;

    public ProductResource(@Nullable String url, @Nullable String type,
                           @Nullable Integer maxWidth, @Nullable String thumbUrl) {
        this.type = type;
        this.url = url;
        this.thumbUrl = thumbUrl;
        this.maxWidth = maxWidth;
    }


    protected ProductResource(Parcel in) {
        type = in.readString();
        url = in.readString();
        thumbUrl = in.readString();
        // readValue paired with writeValue keeps a null width null instead of turning it into 0.
        maxWidth = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(url);
        dest.writeString(thumbUrl);
        dest.writeValue(maxWidth);
    }

    @Nullable
    public String getType() {
        return type;
    }

    @Nullable
    public String getUrl() {
        return url;
    }

    @Nullable
    public Integer getMaxWidth() {
        // Widths above the cap come back as the cap, while null and smaller values pass through:
        // 1500 gives 1000 and 800 stays 800.
        return maxWidth != null && maxWidth > DEFAULT_MAX_WIDTH ? Integer.valueOf(DEFAULT_MAX_WIDTH) : maxWidth;
    }

    @Nullable
    public String getThumbUrl() {
        return thumbUrl;
    }

    /**
     * A null type makes all three checks false.
     */
    public boolean isImage() {
        return "IMAGE".equalsIgnoreCase(getType());
    }

    public boolean isVideo() {
        return "VIDEO".equalsIgnoreCase(getType());
    }

    public boolean isNoImage() {
        return "NO_IMAGE".equalsIgnoreCase(getType());
    }
}
