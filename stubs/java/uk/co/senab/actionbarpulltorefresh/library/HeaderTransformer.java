/*
 * Plain stand-in for ActionBar-PullToRefresh's HeaderTransformer (the library is not served).
 * Only the member the app calls.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.View;

/**
 * Prepares the header view once it has been inflated into a PullToRefreshLayout.
 */
public abstract class HeaderTransformer {

    /**
     * The library's class also has pull-progress and reset callbacks.
     */
    public abstract void onViewCreated(Activity activity, View headerView);

}
