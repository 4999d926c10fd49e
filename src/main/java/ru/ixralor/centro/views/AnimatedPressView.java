/*
 * A plain View that plays a fade-in animation when a finger goes down and a fade-out when it lifts
 * or the gesture is cancelled, over a list-item selector background that every constructor sets.
 * Each constructor loads both animations before any touch can arrive. Every action is still passed
 * to View.onTouchEvent, so the pressed state, clicks and long clicks keep working.
 */
package ru.ixralor.centro.views;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import ru.ixralor.centro.R;

public class AnimatedPressView extends View {

    private Animation fadeOut;
    private Animation fadeIn;

    public AnimatedPressView(Context context) {
        super(context);
        initAnimations();
        setBackgroundResource(R.drawable.adapter_list_item_selector);
    }

    public AnimatedPressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimations();
        setBackgroundResource(R.drawable.adapter_list_item_selector);
    }

    public AnimatedPressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimations();
        setBackgroundResource(R.drawable.adapter_list_item_selector);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This starting value is always overwritten, since each branch returns what
        // View.onTouchEvent reports.
        boolean result = true;
        int action = MotionEventCompat.getActionMasked(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // startAnimation replaces any running animation, so a quick tap cuts the fade-in
                // short when the fade-out starts.
                startAnimation(fadeIn);
                result = super.onTouchEvent(event);
                break;
            // Up and cancel start the fade-out and then go to View.onTouchEvent too, which clears
            // the pressed state and fires a click on up.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                startAnimation(fadeOut);
                result = super.onTouchEvent(event);
                break;
            default:
                result = super.onTouchEvent(event);
                break;
        }
        return result;
    }

    private void initAnimations() {
        fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.press_animation_fade_in);
        fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.press_animation_fade_out);
    }
}
