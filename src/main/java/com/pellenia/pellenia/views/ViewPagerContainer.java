/*
 * A FrameLayout that holds a ViewPager as its first child and turns off clipping so neighbouring
 * pages can draw beside it. It centres the pager horizontally and spaces pages by PAGE_MARGIN
 * converted through ScreenUtils. setViewPagerMaxWidth narrows the pager by four margins, and it
 * works only after inflation has assigned the pager.
 */
package com.pellenia.pellenia.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.pellenia.pellenia.utils.ScreenUtils;

public class ViewPagerContainer extends FrameLayout {

    private static final int PAGE_MARGIN = 8;
    private ViewPager pager;

    public ViewPagerContainer(Context context) {
        super(context);
        init();
    }

    public ViewPagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewPagerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setClipChildren(false);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Any failure here, such as no child (null) or a child of another type, is rethrown as an
        // IllegalStateException naming the required child.
        try {
            pager = (ViewPager) getChildAt(0);
            // Three pages on each side are kept alive so neighbours drawn outside the pager's
            // bounds exist.
            pager.setOffscreenPageLimit(3);
            pager.setPageMargin(getPageMargin());
            pager.setClipChildren(false);

            FrameLayout.LayoutParams params = (LayoutParams) pager.getLayoutParams();
            params.gravity = Gravity.CENTER_HORIZONTAL;
        } catch (Exception e) {
            throw new IllegalStateException("The root child of " + ViewPagerContainer.class.toString() + " must be a " + ViewPager.class.toString());
        }
    }

    public int getPageMargin() {
        return ScreenUtils.getPixels(PAGE_MARGIN, getResources().getDisplayMetrics());
    }

    public void setViewPagerMaxWidth(int viewPagerMaxWidth) {
        // pager is set only in onFinishInflate, so this must run after inflation. For example, if
        // getPageMargin returns 16 and the max width is 720, the width becomes 720 - 64 = 656.
        pager.getLayoutParams().width = viewPagerMaxWidth - (getPageMargin() * 4);
    }
}
