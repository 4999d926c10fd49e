/*
 * Part of the plain ViewPagerIndicator stand-ins: what the title and circle indicators share in
 * following a pager (the app's own ViewPagerImplementation).
 */
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Takes the pager's page-change listener, keeps the current page and the scroll offset for drawing,
 * and hands each event on to the listener set with setOnPageChangeListener.
 */
abstract class PagerFollowingIndicator extends View implements ViewPager.OnPageChangeListener {

    protected ViewPagerImplementation viewPager;
    protected int currentPage;
    protected float pageOffset;
    private ViewPager.OnPageChangeListener listener;
    private int scrollState;

    PagerFollowingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Follows the pager, taking its page-change listener. Listeners go to setOnPageChangeListener.
     */
    public void setViewPager(ViewPagerImplementation viewPager) {
        // No adapter check: the library's setViewPager throws IllegalStateException when the pager
        // has no adapter, while here the indicator just draws nothing.
        this.viewPager = viewPager;
        viewPager.setOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        pageOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // While the pager scrolls, onPageScrolled keeps the drawing in place.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            currentPage = position;
            pageOffset = 0;
            invalidate();
        }
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
