/*
 * Standard support ViewPager that implements the indicator library's ViewPagerImplementation
 * interface; both constructors only pass through to the parent.
 */
package ru.ixralor.centro.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.viewpagerindicator.ViewPagerImplementation;

public class SupportViewPager  extends ViewPager implements ViewPagerImplementation {

	public SupportViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SupportViewPager(Context context) {
		super(context);
	}

}
