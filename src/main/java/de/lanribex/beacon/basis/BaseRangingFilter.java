/*
 * Matches ranged beacons against a fixed UUID with optional major and minor, and tells registered
 * observers about each match. BMWrapper groups filters under getBeaconID, calls buildRegion to
 * start or stop ranging, and passes beacons whose UUID is a filter key to testBeaconRegion, which
 * calls onDiscover on every observer before returning true.
 */
package de.lanribex.beacon.basis;

import de.lanribex.beacon.basis.beaconwrapper.Beacon;
import de.lanribex.beacon.basis.beaconwrapper.Region;

import java.util.List;
import java.util.Vector;

public class BaseRangingFilter implements BaseRangeFilterInterface {

	/**
	 * Duplicates are not checked, so an observer added twice is notified twice per match.
	 */
	private final List<BeaconObserver> observers = new Vector<>();

	private final String uUID;
	private final Integer majorID;
	private final Integer minorID;
	private final String identifier;

	public BaseRangingFilter(String identifier, String uUID, Integer majorID,
                             Integer minorID) {
		super();
		this.uUID = uUID;
		this.majorID = majorID;
		this.minorID = minorID;
		this.identifier = identifier;
	}

	@Override
	public final void addObserver(BeaconObserver bo) {
		observers.add(bo);
	}
	
	@Override
	public Region buildRegion() {
		return new Region(identifier, uUID, majorID, minorID);
	}

	@Override
	public final String getBeaconID() {
		// BMWrapper uses this UUID as the key under which the filter is stored.
		return uUID;
	}

	private void notifyObservers(Beacon beacon) {
		for (BeaconObserver bo : observers) {
			bo.onDiscover(beacon);
		}
	}

	@Override
	public final void removeObserver(BeaconObserver bo) {
		observers.remove(bo);
	}

	@Override
	public boolean testBeaconRegion(Beacon beacon) {
		// The UUID comparison ignores case. UUID, major and minor must all match; a null major or
		// minor matches any value, as in the region the filter builds.
		if (beacon.getProximityUUID().equalsIgnoreCase(uUID)) {
			if (majorID == null || beacon.getMajor() == majorID) {
				if (minorID == null || beacon.getMinor() == minorID) {
					notifyObservers(beacon);
					return true;
				}
			}
		}
		return false;
	}
}
