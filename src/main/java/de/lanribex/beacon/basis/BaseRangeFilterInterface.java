/*
 * Contract for a beacon filter that BMWrapper groups under getBeaconID, checks against each ranged
 * beacon, and turns into a region to range.
 */
package de.lanribex.beacon.basis;

import de.lanribex.beacon.basis.beaconwrapper.Beacon;
import de.lanribex.beacon.basis.beaconwrapper.Region;

public interface BaseRangeFilterInterface {
	
	String getBeaconID();
	
	void addObserver(BeaconObserver bo);
	
	void removeObserver(BeaconObserver bo);
	
	boolean testBeaconRegion(Beacon beacon);

	Region buildRegion();

}
