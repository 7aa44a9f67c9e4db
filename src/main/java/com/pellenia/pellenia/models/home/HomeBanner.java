/*
 * A Parcelable home-screen banner holding pixel size texts, an image view width label, an image
 * URL and a Link built from an id and type. Sizes are parsed from texts like "320px" into ints,
 * the link type is matched to a BannerType with unmatched values falling back to UNKNOWN, and the
 * EXTRA_SMALL label marks a banner as mobile-sized for Home.
 */
package com.pellenia.pellenia.models.home;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.models.Link;
import com.pellenia.pellenia.utils.StringUtils;

public class HomeBanner implements Parcelable {

    @NonNull
    private static final String PX_SUFFIX = "px";
    @NonNull
    private static final String SIZE_TYPE = "EXTRA_SMALL";
    public static final Parcelable.Creator<HomeBanner> CREATOR = new Parcelable.Creator<HomeBanner>() {
        @Override
        public HomeBanner createFromParcel(Parcel source) {
            return new HomeBanner(source);
        }

        @Override
        public HomeBanner[] newArray(int size) {
            return new HomeBanner[size];
        }
    };
    @Nullable
    private String height;
    @Nullable
    private String width;
    @Nullable
    private String imageViewWidth;
    @Nullable
    private String url;
    @Nullable
    private Link link;

    /**
     * The argument order is width before height, the reverse of the field order.
     */
    public HomeBanner(@Nullable String width,@Nullable  String height,@Nullable  String imageViewWidth,@Nullable String url,
                      @Nullable String id, @Nullable String type) {
        this.height = height;
        this.width = width;
        this.imageViewWidth = imageViewWidth;
        this.url = url;
        this.link = new Link(id, type);
    }

    protected HomeBanner(Parcel in) {
        // Reads in exactly the order writeToParcel writes: height, width, imageViewWidth, url,
        // link; changing one side without the other misassigns fields.
        height = in.readString();
        width = in.readString();
        imageViewWidth = in.readString();
        url = in.readString();
        link = in.readParcelable(Link.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(height);
        dest.writeString(width);
        dest.writeString(imageViewWidth);
        dest.writeString(url);
        dest.writeParcelable(link, flags);
    }

    @Nullable
    public String getBannerUrl() {
        return url;
    }

    public int getPixelWidth() {
        return integerFromPixelString(width);
    }

    public int getPixelHeight() {
        return integerFromPixelString(height);
    }

    private int integerFromPixelString(@Nullable String pixel) {
        if (StringUtils.isNotEmpty(pixel)) {
            String sanitizedPixel = pixel;
            if (pixel.contains(PX_SUFFIX)) {
                // Cuts at the first "px", so "320px" gives 320 while a bare "320" is parsed as is;
                // null or empty yields 0, and any other non-numeric text makes parseInt throw
                // NumberFormatException.
                sanitizedPixel = sanitizedPixel.substring(0, pixel.indexOf(PX_SUFFIX));
            }
            return Integer.parseInt(sanitizedPixel);
        }
        return 0;
    }

    @NonNull
    public BannerType getBannerType() {
        try {
            // getEnum throws IllegalArgumentException when no constant matches, e.g. a type
            // "BRAND"; the catch turns that, and any other exception, into UNKNOWN, as does a null
            // link.
            return link != null ? BannerType.getEnum(link.getType()) : BannerType.UNKNOWN;
        } catch (Exception e) {
            return BannerType.UNKNOWN;
        }
    }

    @Nullable
    public String getBannerId() {
        return link != null ? link.getId() : null;
    }

    public boolean isMobileSizeType() {
        // Case-insensitive, so "extra_small" also counts; a null label gives false.
        return SIZE_TYPE.equalsIgnoreCase(imageViewWidth);
    }

    public boolean isUnknown() {
        return getBannerType() == BannerType.UNKNOWN;
    }

    public enum BannerType {
        UNKNOWN("UNKNOWN"),
        CATEGORY("CATEGORY"),
        LIST("LIST"),
        PRODUCT("PRODUCT");

        private final String value;

        BannerType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return getValue();
        }

        public static BannerType getEnum(String value) {
            for (BannerType v : values())
                if (v.getValue().equalsIgnoreCase(value)) return v;
            throw new IllegalArgumentException();
        }
    }
}
