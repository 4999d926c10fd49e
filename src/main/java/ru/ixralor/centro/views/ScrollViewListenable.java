/*
 * Passes every scroll position change of the ScrollView to a single ScrollViewListener, if one is
 * set.
 */
package ru.ixralor.centro.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import ru.ixralor.centro.interfaces.ScrollViewListener;

/**
 * A ScrollView that reports every scroll change to its listener.
 */
public class ScrollViewListenable extends ScrollView {

    /**
     * Holds at most one listener; setting a new one replaces it, and null turns reporting off.
     */
    private ScrollViewListener scrollViewListener = null;

    public ScrollViewListenable(Context context) {
        super(context);
    }

    public ScrollViewListenable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewListenable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base class runs first; the listener then gets the view plus the new and old
        // horizontal and vertical scroll offsets.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
