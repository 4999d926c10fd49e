/*
 * Callback interface whose single method signals that a VK authorization dialog was dismissed.
 */
package ru.ixralor.centro.interfaces;

public interface DismissVKAuthDialog {

	public void onDialogDismiss();
	
}
