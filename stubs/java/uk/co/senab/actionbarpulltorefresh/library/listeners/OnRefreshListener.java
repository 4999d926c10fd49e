/*
 * Plain stand-in for ActionBar-PullToRefresh's OnRefreshListener (the library is not served).
 * Only the member the app calls.
 */
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

/**
 * Told when a pull on a PullToRefreshLayout starts a refresh. view is the child that was pulled.
 */
public interface OnRefreshListener {
    public void onRefreshStarted(View view);
}
