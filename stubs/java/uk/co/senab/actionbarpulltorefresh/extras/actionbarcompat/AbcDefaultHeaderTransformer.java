/*
 * Plain stand-in for ActionBar-PullToRefresh's AbcDefaultHeaderTransformer (the library is not
 * served). Only the member the app calls and overrides.
 */
package uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;

import uk.co.senab.actionbarpulltorefresh.library.HeaderTransformer;

/**
 * Makes the header at least as tall as the activity's support action bar.
 */
public class AbcDefaultHeaderTransformer extends HeaderTransformer {

    @Override
    public void onViewCreated(Activity activity, View headerView) {
        // The library's transformer also shows refresh text and a progress bar; here only the
        // height is set.
        TypedValue value = new TypedValue();
        if (activity.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.actionBarSize, value, true)) {
            headerView.setMinimumHeight(TypedValue.complexToDimensionPixelSize(value.data,
                    activity.getResources().getDisplayMetrics()));
        }
    }

}
