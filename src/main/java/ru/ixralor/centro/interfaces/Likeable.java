package ru.ixralor.centro.interfaces;

import android.view.View;

/**
 * Interface for objects that can be liked
 *
 */
public interface Likeable {

	/**
	 * The type string and id together identify the object being liked.
	 */
	public void sendLike(View view, String type, long id);
	
}
