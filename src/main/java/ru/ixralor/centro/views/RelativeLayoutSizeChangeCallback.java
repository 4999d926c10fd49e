/*
 * RelativeLayout that forwards every size change, after its own handling, to one optional
 * listener.
 */
package ru.ixralor.centro.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import ru.ixralor.centro.interfaces.OnSizeChangeListener;

public class RelativeLayoutSizeChangeCallback extends RelativeLayout {
	
	private OnSizeChangeListener callback;
	
	public RelativeLayoutSizeChangeCallback(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public RelativeLayoutSizeChangeCallback(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public RelativeLayoutSizeChangeCallback(Context context) {
		super(context);
	}
	
	/**
	 * Replaces any earlier listener, and null stops the notifications.
	 */
	public void setSizeChangeCallback(OnSizeChangeListener callback) {
		this.callback = callback;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The listener gets the same values RelativeLayout received, with oldw and oldh equal to 0
		// on the first sizing.
		if(callback != null)
			callback.onSizeChanged(w, h, oldw, oldh);
	}

}
