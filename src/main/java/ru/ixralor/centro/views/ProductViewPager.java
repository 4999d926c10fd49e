/*
 * A vertical pager that adds no behaviour of its own; it implements the indicator library's
 * ViewPagerImplementation interface, and both constructors pass straight to the parent.
 */
package ru.ixralor.centro.views;

import android.content.Context;
import android.util.AttributeSet;

import com.viewpagerindicator.ViewPagerImplementation;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

public class ProductViewPager  extends VerticalViewPager implements ViewPagerImplementation {

	public ProductViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ProductViewPager(Context context) {
		super(context);
	}
	
}
