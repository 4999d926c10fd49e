/*
 * Keeps a top-aligned crop by computing the image matrix itself. Whenever the view's frame or its
 * image changes, updateMatrix reads the current sizes, picks a uniform scale and a horizontal
 * offset, and installs them with setImageMatrix.
 */
package ru.ixralor.centro.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Fills its whole box: the image is scaled by the larger of the width and height ratios, centred
 * horizontally and kept at the top, so only the bottom (or the sides) is cropped.
 */
public class TopCropImageView extends ImageView {

    public TopCropImageView(Context context) {
        super(context);
        // ImageView applies the image matrix only with ScaleType.MATRIX, so every constructor sets
        // it.
        setScaleType(ScaleType.MATRIX);
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public TopCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // Layout sets the frame, so this is where the first real size arrives and where each
        // resize refits the image.
        boolean changed = super.setFrame(l, t, r, b);
        updateMatrix();
        return changed;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        updateMatrix();
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing to fit before the first layout or without a sized drawable.
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();

        // E.g. a 100x50 box and a 200x200 image: ratios 0.5 and 0.25, scale 0.5 gives 100x100,
        // and the lower 50 pixels are cropped.
        float scale = Math.max((float) viewWidth / drawableWidth, (float) viewHeight / drawableHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // The vertical offset is 0, which keeps the top. E.g. a 100x100 box and a 200x100 image
        // give scale max(0.5, 1) = 1 and offset (100 - 200) / 2 = -50, so 50 pixels are cut from
        // each side.
        matrix.postTranslate((viewWidth - drawableWidth * scale) / 2f, 0);
        setImageMatrix(matrix);
    }
}
