/*
 * Frame layout that inflates a layout holding one image into itself. From every constructor it
 * immediately starts a stepped animation on that image.
 */
package ru.ixralor.centro.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ru.ixralor.centro.R;

public class CustomProgressBar extends FrameLayout{

    private ImageView image;
    private Animation animation;

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configLayout(context, attrs);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        configLayout(context, attrs);
    }

    public CustomProgressBar(Context context) {
        super(context);
        configLayout(context, null);
    }

    private void configLayout(Context context, AttributeSet attrs) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.custom_progress_bar_frame, this);
        // The image must be found before setAnimation runs, because that method starts the
        // animation on it.
        image = (ImageView) findViewById(R.id.custom_progress_bar_image);
        setAnimation();

    }

    /**
     * A public no-argument overload, separate from View.setAnimation(Animation). Calling it again
     * loads a fresh animation and restarts it.
     */
    public void setAnimation() {
        animation = AnimationUtils.loadAnimation(getContext(), R.anim.custom_progress_bar_anim);
        // Over the 1000 ms run, each of the eight steps holds for 125 ms.
        animation.setDuration(1000);
        // Steps the animation through eight discrete frames
        animation.setInterpolator(new Interpolator(){

            @Override
            public float getInterpolation(float input) {
                // Example: input 0.3 gives floor(2.4) = 2, so 0.25. The output reaches 1.0 only at
                // input 1.0.
                return ((float)Math.floor(input * 8))/8;
            }
        });
        image.startAnimation(animation);
    }
}
