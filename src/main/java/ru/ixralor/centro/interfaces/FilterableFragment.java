package ru.ixralor.centro.interfaces;

/**
 * Simple interface for filterable content fragments
 *
 */
public interface FilterableFragment {

	/**
	 * Applies the given filter text to the content the fragment shows.
	 */
	public void filter(String filter);
	
}
