/*
 * Draws a horizontal track with two draggable thumbs and the chosen values above them. On
 * ACTION_DOWN a touch picks the nearer thumb. Each later event converts the x coordinate to a
 * fraction and passes it to a setter, which clamps it and calls invalidate, and onDraw maps the
 * fractions back to screen positions. The setters keep 0 <= normalizedMinValue <=
 * normalizedMaxValue <= 1 at all times. Values reach callers only through normalizedToValue.
 */
package ru.ixralor.centro.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * A bar with two thumbs that pick a range inside [absoluteMinValue, absoluteMaxValue]. The values
 * are kept as fractions of the bar (0..1) and handed out rounded to Integer, the type the app
 * uses. The selected values are written above their thumbs.
 */
public class RangeCentroSeekBar<T extends Number> extends View {

    private static final int LINE_COLOR = Color.parseColor("#FFD6D6D6");
    private static final int RANGE_COLOR = Color.parseColor("#FF2E7D32");
    private static final int THUMB_COLOR = Color.WHITE;
    private static final int THUMB_PRESSED_COLOR = Color.parseColor("#FFC8E6C9");
    private static final int TEXT_COLOR = Color.parseColor("#FF333333");

    /**
     * Which thumb the current gesture moves; pressedThumb is null between gestures.
     */
    private enum Thumb {
        MIN, MAX
    }

    /**
     * The bounds are held as doubles, so any Number type maps onto the same arithmetic.
     */
    private final double absoluteMin;
    private final double absoluteMax;

    /**
     * Both thumbs start at the ends, selecting the full range.
     */
    private double normalizedMinValue = 0d;
    private double normalizedMaxValue = 1d;
    private Thumb pressedThumb = null;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixel sizes, computed from dp values by the display density in the constructor.
     */
    private final float thumbRadius;
    private final float lineHeight;
    private final float textMargin;

    public RangeCentroSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        this.absoluteMin = absoluteMinValue.doubleValue();
        this.absoluteMax = absoluteMaxValue.doubleValue();

        // E.g. density 2.0 gives a 24 px thumb radius, an 8 px line and 28 px text.
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 12 * density;
        lineHeight = 4 * density;
        textMargin = 4 * density;
        textPaint.setColor(TEXT_COLOR);
        textPaint.setTextSize(14 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setFocusable(true);
    }

    public T getSelectedMinValue() {
        return normalizedToValue(normalizedMinValue);
    }

    public T getSelectedMaxValue() {
        return normalizedToValue(normalizedMaxValue);
    }

    /**
     * The value is clamped to the bar and never moves past the max thumb.
     */
    public void setSelectedMinValue(T value) {
        setNormalizedMinValue(valueToNormalized(value));
    }

    /**
     * The value is clamped to the bar and never moves below the min thumb.
     */
    public void setSelectedMaxValue(T value) {
        setNormalizedMaxValue(valueToNormalized(value));
    }

    private void setNormalizedMinValue(double value) {
        // E.g. with max at 0.6, a requested 0.8 stays at 0.6 and a requested -0.2 becomes 0.
        normalizedMinValue = Math.max(0d, Math.min(1d, Math.min(value, normalizedMaxValue)));
        invalidate();
    }

    private void setNormalizedMaxValue(double value) {
        normalizedMaxValue = Math.max(0d, Math.min(1d, Math.max(value, normalizedMinValue)));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A parent that sets no width limit gets a bar 200 px wide.
        int width = 200;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        // Text line above, then the thumb.
        int height = (int) Math.ceil(textHeight() + textMargin + 2 * thumbRadius)
                + getPaddingTop() + getPaddingBottom();
        // An exact height is taken as given even when it is smaller than the content; an at-most
        // height only caps it.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The thumb centre lies below the top padding, the text line and the margin, plus one
        // radius.
        float centerY = getPaddingTop() + textHeight() + textMargin + thumbRadius;
        float minX = normalizedToScreen(normalizedMinValue);
        float maxX = normalizedToScreen(normalizedMaxValue);

        // whole line
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(LINE_COLOR);
        // The track runs between leftEdge and rightEdge, which are inset by a thumb radius, so
        // thumbs at 0 and 1 are drawn whole.
        canvas.drawRect(leftEdge(), centerY - lineHeight / 2, rightEdge(), centerY + lineHeight / 2, paint);

        // selected range
        paint.setColor(RANGE_COLOR);
        canvas.drawRect(minX, centerY - lineHeight / 2, maxX, centerY + lineHeight / 2, paint);

        // The thumbs are drawn after the track so they cover it; the max thumb is drawn last and
        // lies on top when both meet.
        drawThumb(canvas, minX, centerY, pressedThumb == Thumb.MIN);
        drawThumb(canvas, maxX, centerY, pressedThumb == Thumb.MAX);

        // the values above their thumbs
        float textY = getPaddingTop() - textPaint.ascent();
        drawValue(canvas, String.valueOf(getSelectedMinValue()), minX, textY);
        drawValue(canvas, String.valueOf(getSelectedMaxValue()), maxX, textY);
    }

    /**
     * Centred over x, but moved inwards so a long number at either end is not cut off.
     */
    private void drawValue(Canvas canvas, String text, float x, float y) {
        float halfWidth = textPaint.measureText(text) / 2;
        // E.g. a 300 px view without padding, half width 20 and x 10 give max(20, min(280, 10)) =
        // 20.
        float textX = Math.max(getPaddingLeft() + halfWidth, Math.min(getWidth() - getPaddingRight() - halfWidth, x));
        canvas.drawText(text, textX, y, textPaint);
    }

    private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(pressed ? THUMB_PRESSED_COLOR : THUMB_COLOR);
        canvas.drawCircle(x, y, thumbRadius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineHeight / 2);
        paint.setColor(RANGE_COLOR);
        canvas.drawCircle(x, y, thumbRadius, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets a disabled bar pass touches on to its parent.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The thumb is chosen once per gesture. Later moves keep dragging it even past the
                // other thumb's position, where the setter stops it.
                pressedThumb = closestThumb(event.getX());
                setPressed(true);
                ViewParent parent = getParent();
                if (parent != null) {
                    // keep a scrolling parent from taking the drag
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                // A down event already moves the thumb to the finger.
                trackTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouchEvent(event);
                break;
            case MotionEvent.ACTION_UP:
                trackTouchEvent(event);
                pressedThumb = null;
                setPressed(false);
                invalidate();
                break;
            // A cancelled gesture releases the thumb without applying the last position.
            case MotionEvent.ACTION_CANCEL:
                pressedThumb = null;
                setPressed(false);
                invalidate();
                break;
        }
        // Consuming ACTION_DOWN is what makes the view receive the rest of the gesture.
        return true;
    }

    private void trackTouchEvent(MotionEvent event) {
        double value = screenToNormalized(event.getX());
        if (pressedThumb == Thumb.MIN) {
            setNormalizedMinValue(value);
        } else if (pressedThumb == Thumb.MAX) {
            setNormalizedMaxValue(value);
        }
    }

    /**
     * The thumb nearer to x. When both sit at the same place, a touch left of them takes the min
     * thumb and a touch right of them takes the max thumb, so they can be pulled apart.
     */
    private Thumb closestThumb(float x) {
        float minX = normalizedToScreen(normalizedMinValue);
        float maxX = normalizedToScreen(normalizedMaxValue);
        float toMin = Math.abs(x - minX);
        float toMax = Math.abs(x - maxX);
        // E.g. with both thumbs at x 150, a touch at 140 gives MIN, while a touch at 160 or
        // exactly 150 gives MAX.
        if (toMin == toMax) {
            return x < minX ? Thumb.MIN : Thumb.MAX;
        }
        return toMin < toMax ? Thumb.MIN : Thumb.MAX;
    }

    private float textHeight() {
        return textPaint.descent() - textPaint.ascent();
    }

    private float leftEdge() {
        return getPaddingLeft() + thumbRadius;
    }

    private float rightEdge() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    /**
     * E.g. edges at 24 and 276 map 0.5 to 150.
     */
    private float normalizedToScreen(double normalized) {
        return (float) (leftEdge() + normalized * (rightEdge() - leftEdge()));
    }

    private double screenToNormalized(float x) {
        float width = rightEdge() - leftEdge();
        // Before layout the track has no width, so 0 is returned instead of dividing by it.
        if (width <= 0) {
            return 0d;
        }
        // Clamped so that a drag past either end pins the thumb there.
        return Math.max(0d, Math.min(1d, (x - leftEdge()) / width));
    }

    private double valueToNormalized(T value) {
        // Equal bounds give every value the fraction 0 instead of a division by zero.
        if (absoluteMax - absoluteMin == 0) {
            return 0d;
        }
        // E.g. bounds 0 and 1000 map 250 to 0.25; results outside 0..1 are left to the setters to
        // clamp.
        return (value.doubleValue() - absoluteMin) / (absoluteMax - absoluteMin);
    }

    /**
     * Rounded, e.g. 1499.6 becomes 1500.
     */
    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        // E.g. bounds 1000 and 5000 with fraction 0.3 give 1000 + 1200 = 2200, boxed as Integer
        // whatever T is.
        return (T) Integer.valueOf((int) Math.round(absoluteMin + normalized * (absoluteMax - absoluteMin)));
    }
}
