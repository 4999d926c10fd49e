/*
 * ImageView that sets its own layout height so that a bitmap fits a box derived from the screen.
 * For a BitmapDrawable it scales the bitmap to the available width and uses that scaled height. If
 * the image would be too tall, it caps the height at the available height and switches to
 * FIT_CENTER. Null and non-bitmap drawables pass through unchanged.
 */
package ru.ixralor.centro.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class CommentImageView extends ImageView{

    public CommentImageView(Context context) {
        super(context);
    }

    public CommentImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public CommentImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if(drawable != null && drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
            double bitmapWidth = bitmap.getWidth();
            double bitmapHeight = bitmap.getHeight();

            // Available space: half the screen width in landscape, 75% of the height in portrait
            double containerWidth = getResources().getDisplayMetrics().widthPixels;
            // The compound int assignment below truncates, so 1919 * 0.75 = 1439.25 becomes 1439.
            int containerHeigt = getResources().getDisplayMetrics().heightPixels;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                containerWidth /=2;
            } else {
                containerHeigt *= 0.75;
            }

            double ratio = containerWidth/bitmapWidth;
            // Example: a portrait 1080x1920 screen with a 540x600 bitmap gives a box of 1080 by
            // 1440, a ratio of 2.0 and a target of 1200. That fits, so the height becomes 1200.
            int targetHeight = (int) Math.ceil(bitmapHeight*ratio);

            ViewGroup.LayoutParams lp;
            if (targetHeight >= containerHeigt) {

                // Layout params must already exist, as they do once the view sits in a parent.
                // Example: a landscape 1920x1080 screen with an 800x1000 bitmap gives a box of 960
                // by 1080, a ratio of 1.2 and a target of 1200, so the height is capped at 1080.
                lp = getLayoutParams();
                lp.height = (int) Math.ceil(containerHeigt);
                setScaleType(ScaleType.FIT_CENTER);
                setAdjustViewBounds(true);
                setLayoutParams(lp);

                super.setImageDrawable(new BitmapDrawable(getResources(), bitmap));

            } else {
                lp = getLayoutParams();
                lp.height = targetHeight;
                setLayoutParams(lp);
                super.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
            }

        } else {
            super.setImageDrawable(drawable);
        }
    }
}
