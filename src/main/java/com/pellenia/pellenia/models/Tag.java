/*
 * Holds one product tag as a type, a value, a style class and two image references, all optional.
 * Only the two images can be replaced after construction; the other three keep their constructor
 * values.
 */
package com.pellenia.pellenia.models;

import android.support.annotation.Nullable;

public class Tag {

    @Nullable
    private String type;
    @Nullable
    private String value;
    @Nullable
    private String cssClass;
    @Nullable
    private String thumbsImage;
    @Nullable
    private String detailImage;

    public Tag(@Nullable String type, @Nullable String value, @Nullable String cssClass, @Nullable String thumbsImage, @Nullable String detailImage) {
        this.type = type;
        this.value = value;
        this.cssClass = cssClass;
        this.thumbsImage = thumbsImage;
        this.detailImage = detailImage;
    }

    @Nullable
    public String getType() {
        return type;
    }

    @Nullable
    public String getValue() {
        return value;
    }

    @Nullable
    public String getCssClass() {
        return cssClass;
    }

    @Nullable
    public String getThumbsImage() {
        return thumbsImage;
    }

    @Nullable
    public String getDetailImage() {
        return detailImage;
    }

    /**
     * Passing null clears the thumbnail reference, and getThumbsImage then returns null.
     */
    public void setThumbsImage(@Nullable String thumbsImage) {
        this.thumbsImage = thumbsImage;
    }

    public void setDetailImage(@Nullable String detailImage) {
        this.detailImage = detailImage;
    }
}
