/*
 * Callback receiving the clicked challenge's identifier as a string.
 */
package de.lanribex.beacon.basis.modul.challenge;

public interface ChallengeClickCallback {
	
	public void challengeClicked(String challengeID);

}
