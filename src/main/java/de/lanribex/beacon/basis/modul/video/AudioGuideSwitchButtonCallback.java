/*
 * Receives a switch-button tap with its index, owning fragment, action, both titles and beacon
 * identifier.
 */
package de.lanribex.beacon.basis.modul.video;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.main.action.ProximityAction;

public interface AudioGuideSwitchButtonCallback {
	public void clicked(int index, Fragment frag, ProximityAction action, 
			String titleButton, String titleSwitch, String beaconIdent);
}
