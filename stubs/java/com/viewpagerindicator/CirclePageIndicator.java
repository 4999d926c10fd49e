/*
 * Plain stand-in for ViewPagerIndicator's CirclePageIndicator (the served library takes a ViewPager,
 * the app passes its own ViewPagerImplementation). Only the members the app calls.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

/**
 * One dot per page, the current one filled and following the scroll. android:orientation
 * (horizontal by default) lays the dots out along a row or a column, and android:radius sets the
 * dot radius; each dot takes a cell four radii long.
 */
public class CirclePageIndicator extends PagerFollowingIndicator {

    private static final int DEFAULT_RADIUS_DP = 4;

    private final int orientation;
    private final float radius;
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);


    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Framework attributes, in ascending id order as obtainStyledAttributes wants them.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.orientation, android.R.attr.radius});
        orientation = a.getInt(0, LinearLayout.HORIZONTAL);
        radius = a.getDimension(1, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_RADIUS_DP,
                context.getResources().getDisplayMetrics()));
        a.recycle();
        // Fixed colours, unlike the library, which reads fill, page and stroke colours from its
        // own attributes and style.
        pagePaint.setColor(0xFFBBBBBB);
        fillPaint.setColor(0xFF444444);
    }

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    private int getCount() {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int along = (int) Math.ceil(getCount() * radius * 4);
        int across = (int) Math.ceil(radius * 2);
        if (orientation == LinearLayout.HORIZONTAL) {
            setMeasuredDimension(resolveSize(along + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                    resolveSize(across + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        } else {
            setMeasuredDimension(resolveSize(across + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                    resolveSize(along + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        boolean horizontal = orientation == LinearLayout.HORIZONTAL;
        float alongStart = horizontal ? getPaddingLeft() : getPaddingTop();
        float alongSize = horizontal ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
        float across = horizontal ? getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f
                : getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        // The dots are centred as a group along the indicator.
        float first = alongStart + (alongSize - count * radius * 4) / 2f + radius * 2;
        for (int i = 0; i < count; i++) {
            drawDot(canvas, horizontal, first + i * radius * 4, across, pagePaint);
        }
        // The filled dot always follows the scroll here; the library can be set to snap it to the
        // selected page.
        drawDot(canvas, horizontal, first + (currentPage + pageOffset) * radius * 4, across, fillPaint);
    }

    private void drawDot(Canvas canvas, boolean horizontal, float along, float across, Paint paint) {
        if (horizontal) {
            canvas.drawCircle(along, across, radius, paint);
        } else {
            canvas.drawCircle(across, along, radius, paint);
        }
    }
}
