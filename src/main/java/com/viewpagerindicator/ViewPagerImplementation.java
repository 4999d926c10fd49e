/*
 * Abstracts the pager an indicator drives: it exposes the adapter and current page, accepts a
 * page-change listener, and supports fake drags that scroll it by offsets.
 */
package com.viewpagerindicator;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

public interface ViewPagerImplementation {
    public PagerAdapter getAdapter();

    public int getCurrentItem();

    public void setCurrentItem(int item);

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    public boolean beginFakeDrag();

    public boolean isFakeDragging();

    public void endFakeDrag();

    public void fakeDragBy(float xOffset);
}
