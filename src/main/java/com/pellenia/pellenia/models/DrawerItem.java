/*
 * Value holder for a drawer menu entry: a title, one drawable for the normal state, another for
 * the selected state, and an Intent. All four are fixed at construction since there are no
 * setters, and the caller decides which icon to show and what to do with the intent.
 */
package com.pellenia.pellenia.models;

import android.content.Intent;
import android.support.annotation.DrawableRes;

/**
 * Represent an item or action that can be performed through the drawer menu
 *
 */
public class DrawerItem  {

    private String title;
    private int iconResourceId;
    private int selectedIconResourceId;
    private Intent intent;

    public DrawerItem(String title, @DrawableRes final int iconResourceId, @DrawableRes final int selectedIconResourceId, Intent intent) {
        this.title = title;
        this.iconResourceId = iconResourceId;
        this.selectedIconResourceId = selectedIconResourceId;
        this.intent = intent;
    }

    public String getTitle() {
        return title;
    }

    @DrawableRes public int getIconResourceId() {
        return iconResourceId;
    }

    @DrawableRes public int getSelectedIconResourceId() {
        return selectedIconResourceId;
    }

    public Intent getIntent() { return intent; }

}
