package ru.ixralor.centro.interfaces;

import android.widget.Filter;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Interface for filterable data sets
 *
 * @param <T> type of data set items
 */
public interface Filterable<T extends Serializable> {

	/**
	 * Returns filter object
	 */
	public Filter getFilter();
	
	/**
	 * Sets original data set.
	 * @param data original data set
	 */
	public void setOriginalData(ArrayList<T> data);
	
}
