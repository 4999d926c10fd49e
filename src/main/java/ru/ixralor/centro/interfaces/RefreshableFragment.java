package ru.ixralor.centro.interfaces;

/**
 * Base interface for fragments that can
 * be refreshed
 *
 */
public interface RefreshableFragment {

	/**
	 * Reloads the fragment's content; each implementation decides what that reloads.
	 */
	public void refresh();
	
}
