/*
 * Holds the badge tag settings and card display settings, the list types ProductDecorator and
 * ProductListContainerDecorator take; both lists are stored and returned as given, possibly null.
 */
package com.pellenia.pellenia.models.settings;

import java.util.List;

public class ListingViewSettings {

    private List<TagSetting> badgeTags;
    private List<CardSetting> showAsCards;

    public ListingViewSettings(List<TagSetting> badgeTags, List<CardSetting> showAsCards) {
        this.badgeTags = badgeTags;
        this.showAsCards = showAsCards;
    }

    public List<TagSetting> getBadgeTags() {
        return badgeTags;
    }

    public List<CardSetting> getShowAsCards() {
        return showAsCards;
    }
}
