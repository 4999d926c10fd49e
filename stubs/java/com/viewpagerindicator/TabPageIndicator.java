/*
 * Plain stand-in for ViewPagerIndicator's TabPageIndicator (the served library takes a ViewPager and
 * has no setTypeface; the app passes its own ViewPagerImplementation). Only the members the app
 * calls.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of equal tabs, one per page, titled from the adapter's getPageTitle. Tapping a tab moves
 * the pager to its page; the tab of the current page is highlighted.
 */
public class TabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    private static final int TAB_PADDING_DP = 12;
    private static final int TEXT_SIZE_SP = 15;

    private Typeface typeface;
    private ViewPagerImplementation viewPager;
    private ViewPager.OnPageChangeListener listener;

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    /**
     * Font of the tab titles, for the tabs there are and those setViewPager makes.
     */
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTypeface(typeface);
        }
    }

    /**
     * Makes one tab per page of the pager's adapter and takes the pager's page-change listener.
     * Listeners go to setOnPageChangeListener.
     */
    public void setViewPager(ViewPagerImplementation viewPager) {
        this.viewPager = viewPager;
        viewPager.setOnPageChangeListener(this);
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // A missing adapter gives no tabs; the library throws IllegalStateException instead.
        int count = adapter == null ? 0 : adapter.getCount();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TAB_PADDING_DP,
                getResources().getDisplayMetrics());
        for (int i = 0; i < count; i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setTypeface(typeface);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TabPageIndicator.this.viewPager.setCurrentItem(page);
                }
            });
            // Equal weights squeeze every tab into the row here; the library's indicator is a
            // HorizontalScrollView, so its tabs scroll instead.
            addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        selectTab(viewPager.getCurrentItem());
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setCurrentItem(int item) {
        // Before setViewPager this throws NullPointerException; the library throws
        // IllegalStateException.
        viewPager.setCurrentItem(item);
        selectTab(item);
    }

    private void selectTab(int item) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == item);
            // Fixed colours; the library styles its tabs from the theme's
            // vpiTabPageIndicatorStyle.
            tab.setTextColor(i == item ? 0xFF222222 : 0xFF888888);
            tab.setBackgroundColor(i == item ? 0xFFDDDDDD : 0x00000000);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
