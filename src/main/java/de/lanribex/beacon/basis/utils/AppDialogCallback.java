/*
 * Gets a dialog's answer (true for OK, false otherwise) and its tag.
 */
package de.lanribex.beacon.basis.utils;

public interface AppDialogCallback{
	void dialogOk(boolean yes, String ID);
}
