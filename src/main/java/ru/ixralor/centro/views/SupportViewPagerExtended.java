/*
 * SupportViewPager whose touch handling catches the listed exceptions thrown inside ViewPager. It
 * logs them with SLog and reports the event as unhandled instead of letting the exception
 * propagate.
 */
package ru.ixralor.centro.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import ru.ixralor.centro.utils.SLog;

public class SupportViewPagerExtended extends SupportViewPager {

    public SupportViewPagerExtended(Context context) {
        super(context);
    }

    public SupportViewPagerExtended(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Touch exceptions thrown by ViewPager are logged and swallowed
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Stays false if the parent throws, so the event counts as not consumed.
        boolean result = false;
        try {
            result = super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            SLog.e("SupportViewPagerExtended", e.toString());
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Out-of-range index errors are also caught here. Returning false leaves the gesture with
        // the child views instead of intercepting it.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            SLog.e("SupportViewPagerExtended", e.toString());
        } catch (ArrayIndexOutOfBoundsException e) {
            SLog.e("SupportViewPagerExtended", e.toString());
        }
        return false;
    }
}
