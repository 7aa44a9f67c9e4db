/*
 * Pairs a tag text with thumbnail and detail images; ProductDecorator looks the tag text up on a
 * product and copies both images onto the matching tag.
 */
package com.pellenia.pellenia.models.settings;

public class TagSetting {

    private String tag;
    private String thumbsImage;
    private String detailImage;

    public TagSetting(String tag, String thumbsImage, String detailImage) {
        this.tag = tag;
        this.thumbsImage = thumbsImage;
        this.detailImage = detailImage;
    }

    public String getTag() {
        return tag;
    }

    public String getThumbsImage() {
        return thumbsImage;
    }

    public String getDetailImage() {
        return detailImage;
    }
}
