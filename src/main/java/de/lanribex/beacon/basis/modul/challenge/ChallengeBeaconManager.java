/*
 * Process-wide singleton that ranges beacons for every registered BeaconList and decides which
 * list is currently active. Adding or removing lists, toggling ranging or an external update
 * rebuilds the deduplicated set of regions and ranges one region that covers them all through the
 * BMWrapper given in useBeaconManager. Each ranging result scores the affected lists, and the best
 * one may replace the active list unless a blocking list holds it.
 */
package de.lanribex.beacon.basis.modul.challenge;

import android.os.RemoteException;
import android.util.Log;

import de.lanribex.beacon.basis.BMWrapper;
import de.lanribex.beacon.basis.beaconwrapper.Beacon;
import de.lanribex.beacon.basis.beaconwrapper.Region;
import de.lanribex.beacon.basis.manager.BeaconList;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;
import java.util.Vector;

public class ChallengeBeaconManager implements BMWrapper.AdditonalRangingListener {

	private static final String LOGTAG = "Challenge";
	private BMWrapper bmWrapper;
	private boolean activeRanging;
	/**
	 * The list last reported as newly discovered. While it is blocking, no other list can take its
	 * place.
	 */
	private BeaconList lastActiveList;
	private Region lastRangingRegion;
	private List<BeaconList> beaconLists = new Vector<BeaconList>();
	private List<Region> activeRegions = new Vector<Region>();
	private static ChallengeBeaconManager instance = new ChallengeBeaconManager();

	/**
	 * Returns the ChallengeBeaconManager instance
	 * 
	 * @return {@link ChallengeBeaconManager}
	 */
	public static ChallengeBeaconManager instance() {
		return instance;
	}

	private ChallengeBeaconManager() {
	}

	public void addBeaconList(BeaconList list) {
		if (!beaconLists.contains(list)) {
			beaconLists.add(list);
			manageRanging(updateActiveRegions());
		}
	}

	/**
	 * Returns the optimal region to listen to
	 * 
	 * @return {@link Region} keeping only the UUID, major and minor that all
	 *         active regions share
	 */
	private Region bestRegionToListen() {
		Integer commonMajor = null, commonMinor = null;
		String commonUUID = null;
		boolean found = false, majorDiffers = false, minorDiffers = false, uuidDiffers = false;

		// The first region supplies the common values. Each later region only sets the matching
		// flag when its major, minor or UUID (case-insensitive) differs.
		for (Region region : activeRegions) {
			if (!found) {
				commonMajor = region.getMajor();
				commonMinor = region.getMinor();
				commonUUID = region.getProximityUUID();
				found = true;
			} else {
				majorDiffers = majorDiffers || !region.getMajor().equals(commonMajor);
				minorDiffers = minorDiffers || !region.getMinor().equals(commonMinor);
				uuidDiffers  =  uuidDiffers || !region.getProximityUUID().equalsIgnoreCase(commonUUID);


			}
		}

		String newUUID = UUID.randomUUID().toString();

		if(uuidDiffers) {
			Log.d("BeaconRanging", ChallengeBeaconManager.class.getSimpleName()
					+ " bestRegionToListen: create random uuid: " + newUUID);
		}
		// Any differing field becomes null and so is not restricted. For example, regions (U,1,5)
		// and (U,1,7) give Region(U, U, 1, null). When UUIDs differ, the identifier is "---" and
		// the UUID is null, and the random UUID above is only logged.
		return new Region(uuidDiffers ? "---" : commonUUID, uuidDiffers ? null : commonUUID,
				majorDiffers ? null : commonMajor, minorDiffers ? null : commonMinor);
	}

	/**
	 * Clears the list of {@link BeaconList}s
	 */
	public void clearBeaconLists() {
		beaconLists.clear();
		manageRanging(updateActiveRegions());
	}

	/**
	 * Enable or disable ranging for discoverable Beacons
	 * 
	 * @param doRange
	 *            Whether Ranging of discoverable Beacons should start or not
	 */
	public void doRange(boolean doRange) {
		// Does nothing when the requested state already holds, so repeated calls cause no
		// re-ranging.
		if (activeRanging != doRange) {
			BMWrapper.instance().updateRanging();
			activeRanging = doRange;

			manageRanging(updateActiveRegions());
		}
	}

	/**
	 * Starts or stops ranging of the region covering all active regions
	 */
	private void manageRanging(List<Region> regionsToRemove) {
		// With no active regions nothing is started or stopped. Ranging needs bmWrapper to have
		// been set through useBeaconManager first.
		if (activeRegions != null && activeRegions.size() > 0) {
			Region region = bestRegionToListen();
			if (region == null) {
				try {
					bmWrapper.stopRanging(lastRangingRegion);
					lastRangingRegion = null;
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				return;
			}

			try {
				if (activeRanging) {
					// bestRegionToListen builds a new object on each call, so this reference check
					// is true whenever a previous region exists, and the old ranging is always
					// stopped before the new one starts.
					if (region != lastRangingRegion && lastRangingRegion != null) {
						bmWrapper.stopRanging(lastRangingRegion);
					}
					bmWrapper.startRanging(region, this);
					lastRangingRegion = region;
				} else {
					if (region != lastRangingRegion && lastRangingRegion != null) {
						bmWrapper.stopRanging(lastRangingRegion);
					}
					bmWrapper.stopRanging(region);
					lastRangingRegion = null;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onBeaconsDiscovered(Region region, List<Beacon> beacons) {

		List<BeaconList> relevantLists = relevantLists(beacons);

		// No affected list: the active list is dropped only if it is non-blocking and reports
		// itself out of sight.
		if (relevantLists == null || relevantLists.isEmpty()) {
			if (lastActiveList != null && !lastActiveList.isBlocking() && lastActiveList.outOfSight()) {
				lastActiveList = null;
			}
			return;
		}

		// find list with highest score
		SortedMap<Float, BeaconList> sMap = new TreeMap<Float, BeaconList>();
		for (BeaconList list : relevantLists) {
			float score = list.score(beacons);

			// Lists scoring 0 or less are ignored. Equal scores share a TreeMap key, so the list
			// later in beaconLists replaces the earlier one.
			if (score > 0)
				sMap.put(score, list);

		}

		if (sMap.isEmpty()) {
			if (lastActiveList != null && !lastActiveList.isBlocking() && lastActiveList.outOfSight()) {
				lastActiveList = null;
			}
			return;
		}

		// lastKey is the highest score. For example, scores 0.4 and 0.9 select the 0.9 list.
		BeaconList bestMatch = sMap.get(sMap.lastKey());

		if (lastActiveList == bestMatch) {
			// The current list stays active only while resetTime returns true. Otherwise it is
			// cleared and has to be discovered again below.
			if (!bestMatch.resetTime()) {
				lastActiveList = null;
			}
		}

		// best match may become active unless another blocking list is active
		if (lastActiveList == null || lastActiveList == bestMatch || !lastActiveList.isBlocking()) {
			// The list takes over only when discovered() reports it as newly discovered.
			boolean newlyDiscovered = bestMatch.discovered();
			if (newlyDiscovered) {
				lastActiveList = bestMatch;
			}
		}

	}

	@Override
	public void onBeaconLost(Beacon beacon) {
		// not of interest
	}

	private List<BeaconList> relevantLists(List<Beacon> beacons) {
		List<BeaconList> relevantLists = new Vector<BeaconList>();
		for (BeaconList list : beaconLists) {
			if (list.affectedBy(beacons)) {
				relevantLists.add(list);
			}
		}
		return relevantLists;
	}

	public void removeBeaconList(BeaconList list) {
		if (beaconLists.contains(list)) {
			beaconLists.remove(list);

			manageRanging(updateActiveRegions());
		}
	}

	@Override
	public boolean serviceCanBeStopped() {
		// The service may stop only when no lists are registered.
		return beaconLists.size() > 0 ? false : true;
	}

	/**
	 * Update the active regions that need to be ranged
	 */
	private List<Region> updateActiveRegions() {
		// The union uses Region.equals, so a region built by several lists is ranged once.
		List<Region> newRegions = new Vector<Region>();
		List<Region> toRemove = new Vector<Region>();

		for (BeaconList list : beaconLists) {
			List<Region> l = list.buildRegions();

			for (Region r : l) {
				if (!newRegions.contains(r))
					newRegions.add(r);
			}
		}

		for (Region region : activeRegions) {
			if (!newRegions.contains(region)) {
				toRemove.add(region);
			}
		}

		activeRegions = newRegions;

		// Regions that were active but are no longer built by any list. activeRegions is replaced
		// before returning.
		return toRemove;
	}

	@Override
	public void updateRanging() {
		manageRanging(updateActiveRegions());
	}

	@Override
	public void useBeaconManager(BMWrapper bmWrapper) {
		this.bmWrapper = bmWrapper;
	}

}
