package ru.ixralor.centro.interfaces;

/**
 * Listener for view size changes
 *
 */
public interface OnSizeChangeListener {

	/**
	 * Gets the new width and height first, then the previous ones.
	 */
	public void onSizeChanged(int w, int h, int oldw, int oldh);
	
}
