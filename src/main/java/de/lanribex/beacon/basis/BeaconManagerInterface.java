/*
 * Operations on a beacon service: connecting to it, checking availability, ranging and
 * disconnecting per region.
 */
package de.lanribex.beacon.basis;

import de.lanribex.beacon.basis.beaconwrapper.Region;

public interface BeaconManagerInterface {

	void connectToService();

	void disconnect(Region region);


	boolean isServiceAvailable();

	void startRanging(Region region);

}
