/*
 * Callback pair notified when a beacon is discovered and when it is lost.
 */
package de.lanribex.beacon.basis;

import de.lanribex.beacon.basis.beaconwrapper.Beacon;

public interface BeaconObserver {

	void onBeaconLost(Beacon beacon);

	void onDiscover(Beacon beacon);

}
