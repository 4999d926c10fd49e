/*
 * Plain stand-in for ActionBar-PullToRefresh's PullToRefreshLayout (the library is not served).
 * Only the members the app calls.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * A frame whose children can be pulled down. A downward drag that starts on a pullable child
 * scrolled to its top, and goes further than REFRESH_DISTANCE_DP, shows the header and tells the
 * listener. setRefreshComplete hides the header again.
 */
public class PullToRefreshLayout extends FrameLayout {

    private static final int REFRESH_DISTANCE_DP = 64;

    private final int touchSlop;
    private final float refreshDistance;

    private OnRefreshListener listener;
    private boolean allChildrenArePullable;
    private View headerView;
    private boolean refreshing;

    private float initialX;
    private float initialY;
    /** The child under the finger when the gesture started, if it can be pulled; otherwise null. */
    private View pulledView;
    private boolean pulling;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, REFRESH_DISTANCE_DP,
                context.getResources().getDisplayMetrics());
    }

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    /**
     * Called by ActionBarPullToRefresh.SetupWizard. A second setup replaces the header of the first.
     */
    void setup(Activity activity, Options options, boolean allChildrenArePullable, OnRefreshListener listener) {
        this.listener = listener;
        this.allChildrenArePullable = allChildrenArePullable;
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = LayoutInflater.from(getContext()).inflate(options.headerLayout, this, false);
        addView(headerView);
        options.headerTransformer.onViewCreated(activity, headerView);
        headerView.setVisibility(refreshing ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows (true) or hides (false) the header. The listener is not told.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (headerView != null) {
            headerView.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * This only hides the header at once, with none of the library's exit animation.
     */
    public void setRefreshComplete() {
        setRefreshing(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return onPullEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taking the down event when no child did keeps the rest of the gesture coming here.
        return onPullEvent(event) || pulledView != null;
    }

    /**
     * Follows one gesture and returns whether it has become a pull.
     */
    private boolean onPullEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialX = event.getX();
                initialY = event.getY();
                pulling = false;
                pulledView = refreshing || headerView == null ? null : findPullableChild(initialX, initialY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (pulledView != null) {
                    float dy = event.getY() - initialY;
                    if (!pulling && dy > touchSlop && dy > Math.abs(event.getX() - initialX)) {
                        pulling = true;
                    }
                    // The header appears only once the pull reaches the refresh distance; the
                    // library shows it as soon as a pull begins and tracks its progress.
                    if (pulling && !refreshing && dy >= refreshDistance) {
                        setRefreshing(true);
                        listener.onRefreshStarted(pulledView);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulledView = null;
                pulling = false;
                break;
        }
        return pulling;
    }

    /**
     * The visible child (other than the header) under the point, if it is scrolled to its top.
     */
    private View findPullableChild(float x, float y) {
        if (!allChildrenArePullable) {
            return null;
        }
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child != headerView && child.getVisibility() == View.VISIBLE
                    && x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return child.canScrollVertically(-1) ? null : child;
            }
        }
        return null;
    }
}
