/*
 * Plain stand-in for ViewPagerIndicator's TitlePageIndicator (the served library takes a ViewPager
 * and has no setTitleFont/setSelectedTitleFont; the app passes its own ViewPagerImplementation).
 * Only the members the app calls.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * The current page's title in the middle, its neighbours' titles at the sides, all following the
 * scroll. The title nearest the middle is drawn with the selected font and colour and underlined.
 */
public class TitlePageIndicator extends PagerFollowingIndicator {

    private static final int TEXT_SIZE_SP = 15;
    private static final int VERTICAL_PADDING_DP = 8;
    private static final int FOOTER_HEIGHT_DP = 2;

    private final float verticalPadding;
    private final float footerHeight;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint footerPaint = new Paint();

    private Typeface titleFont;
    private Typeface selectedTitleFont;

    public TitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics()));
        verticalPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, VERTICAL_PADDING_DP,
                context.getResources().getDisplayMetrics());
        footerHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, FOOTER_HEIGHT_DP,
                context.getResources().getDisplayMetrics());
        footerPaint.setColor(0xFF333333);
    }

    public TitlePageIndicator(Context context) {
        this(context, null);
    }

    /**
     * Font of the titles other than the selected one.
     */
    public void setTitleFont(Typeface typeface) {
        titleFont = typeface;
        invalidate();
    }

    public void setSelectedTitleFont(Typeface typeface) {
        selectedTitleFont = typeface;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        int height = (int) Math.ceil(metrics.descent - metrics.ascent + verticalPadding * 2 + footerHeight)
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float middle = (left + right) / 2f;
        float baseline = getPaddingTop() + verticalPadding - textPaint.getFontMetrics().ascent;
        float footerBottom = getHeight() - getPaddingBottom();
        float position = currentPage + pageOffset;
        int selected = Math.round(position);
        // Only the selected page and its two neighbours are drawn; the library draws every title
        // that fits in the view.
        for (int i = Math.max(0, selected - 1); i <= Math.min(adapter.getCount() - 1, selected + 1); i++) {
            CharSequence title = adapter.getPageTitle(i);
            String text = title == null ? "" : title.toString();
            textPaint.setTypeface(i == selected ? selectedTitleFont : titleFont);
            // Fixed colours; the library takes text, selected and footer colours from its
            // attributes.
            textPaint.setColor(i == selected ? 0xFF333333 : 0xFF999999);
            float width = textPaint.measureText(text);
            // A page away from the middle sits at a side, kept inside the view.
            float x = middle + (i - position) * (right - left) / 2f - width / 2f;
            x = Math.max(left, Math.min(x, right - width));
            canvas.drawText(text, x, baseline, textPaint);
            if (i == selected) {
                // Only the selected title is underlined; the library also draws a footer line
                // across the view's whole width.
                canvas.drawRect(x, footerBottom - footerHeight, x + width, footerBottom, footerPaint);
            }
        }
    }
}
