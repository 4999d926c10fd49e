package ru.ixralor.centro.interfaces;

import ru.ixralor.centro.views.ScrollViewListenable;

/**
 * Used for listening to scroll changes of
 * {@link ru.ixralor.centro.views.ScrollViewListenable ScrollView}
 *
 */
public interface ScrollViewListener {
	
	/**
	 * Gets the view itself, then the new and previous scroll offsets.
	 */
	public void onScrollChanged(ScrollViewListenable scrollview, int x, int y, int oldx, int oldy);
	
}
