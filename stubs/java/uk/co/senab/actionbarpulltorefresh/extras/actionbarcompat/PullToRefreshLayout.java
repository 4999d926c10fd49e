/*
 * Plain stand-in for ActionBar-PullToRefresh's actionbarcompat PullToRefreshLayout (the library is
 * not served). The app's layouts name this class; the work is done by the library's layout.
 */
package uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat;

import android.content.Context;
import android.util.AttributeSet;

public class PullToRefreshLayout extends uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout {

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshLayout(Context context) {
        super(context);
    }

}
