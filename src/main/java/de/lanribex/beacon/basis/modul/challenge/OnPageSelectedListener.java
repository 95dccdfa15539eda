package de.lanribex.beacon.basis.modul.challenge;

/**
 * Schnittstelle, um auf das Event "Seite geöffnet" reagieren zu können.
 */
public interface OnPageSelectedListener {
	/**
	 * Takes no arguments, so implementers must know which page they belong to.
	 */
	void onPageSelected();
}
