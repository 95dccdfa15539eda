package de.lanribex.beacon.basis.modul.exponatlist;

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

/**
 * Handles the ranging process using the BMWrapper. Implements
 * AdditionalRangingListener
 * 
 */
public class ExponatListBeaconManager implements
		BMWrapper.AdditonalRangingListener {

	/**
	 * Logging tag
	 */
	private static final String LOGTAG = "Challenge";

	/**
	 * Singleton
	 */
	private static ExponatListBeaconManager instance = new ExponatListBeaconManager();

	/**
	 * True iff actual ranging process can be started, false otherwise
	 */
	private boolean activeRanging;

	/**
	 * Relevant beacon lists for ranging
	 */
	private List<BeaconList> beaconLists;

	/**
	 * Active regions to listen on
	 */
	private List<Region> activeRegions;

	/**
	 * The region currently in use for ranging
	 */
	private Region lastRangingRegion;

	/**
	 * Interface to the beacon manager
	 */
	private BMWrapper bmWrapper;

	/**
	 * Last recognized beacon list
	 */
	private BeaconList lastActiveList;

	/**
	 * Creates a new manager with empty beacon lists and regions
	 */
	private ExponatListBeaconManager() {
		// Each Vector method is synchronized on its own, but compound steps such as contains
		// followed by add are not.
		this.beaconLists = new Vector<BeaconList>();
		this.activeRegions = new Vector<Region>();
	}

	/**
	 * Returns the singleton instance on this class
	 * 
	 * @return singleton instance
	 */
	public static ExponatListBeaconManager instance() {
		return instance;
	}

	/**
	 * Adds one beacon list if not already contained and triggers a cleanup
	 * (re-init of all ranging processes)
	 * 
	 * @param list
	 *            list to add
	 */
	public void addBeaconList(BeaconList list) {
		// Duplicates are detected with equals. Adding a list that is already present changes
		// nothing and skips the ranging update.
		if (!this.beaconLists.contains(list)) {
			this.beaconLists.add(list);
			List<Region> regionsOutdated = this.updateActiveRegions();
			this.manageRanging(regionsOutdated);
		}
	}

	/**
	 * Gets the best region to listen on. Fields in which the active regions
	 * differ are left empty, the others are taken from the first active region
	 * 
	 * @return region to listen on
	 */
	private Region bestRegionToListen() {
		boolean differentUUID = false;
		boolean differentMajor = false;
		boolean differentMinor = false;
		boolean createdFirst = false;
		String uuid = null;
		Integer minor = null;
		Integer major = null;
		// With no active regions every field stays null, but manageRanging returns before calling
		// this.
		for (final Region r : this.activeRegions) {
			if (!createdFirst) {
				minor = r.getMinor();
				major = r.getMajor();
				uuid = r.getProximityUUID();
				createdFirst = true;
			} else {
				// Example: regions (U, 1, 5) and (U, 1, 7) give a region with UUID U, major 1 and
				// minor null, which covers both. UUIDs are compared ignoring case.
				if (!r.getMajor().equals(major))
					differentMajor = true;
				if (!r.getMinor().equals(minor))
					differentMinor = true;
				if (!r.getProximityUUID().equalsIgnoreCase(uuid))
					differentUUID = true;
			}
		}

		String randomUuid = UUID.randomUUID().toString();

		if (differentUUID) {
			Log.d("BeaconRanging", 
				ExponatListBeaconManager.class.getSimpleName() + 
				" bestRegionToListen: create random uuid: " + 
				randomUuid);
		}
		// When UUIDs differ, the identifier becomes "---" and the UUID null. Otherwise the UUID
		// also serves as identifier.
		return new Region(differentUUID ? "---" : uuid,
				differentUUID ? null : uuid, differentMajor ? null : major,
				differentMinor ? null : minor);
	}

	/**
	 * Clears the lists of relevant beacon lists and triggers a cleanup (re-init
	 * of all ranging processes)
	 * 
	 * @return the beacon lists that were removed
	 */
	public List<BeaconList> clearBeaconLists() {
		List<BeaconList> listsToDelete = new Vector<BeaconList>();
		// The lists are copied before clearing, so the returned list keeps the removed entries.
		listsToDelete.addAll(this.beaconLists);
		this.beaconLists.clear();
		List<Region> regionsOutdated = this.updateActiveRegions();
		this.manageRanging(regionsOutdated);
		return listsToDelete;
	}

	/**
	 * Triggers the actual ranging process or stops the ranging depending on the
	 * given boolean
	 * 
	 * @param doRange
	 *            true iff doing ranging, false otherwise
	 */
	public void doRange(boolean doRange) {
		// Calling with the current state does nothing, not even updateRanging.
		if (this.activeRanging == doRange) {
			return;
		}
		BMWrapper.instance().updateRanging();
		// The flag must be set before manageRanging, which reads it to choose between start and
		// stop.
		this.activeRanging = doRange;
		List<Region> regionsOutdated = this.updateActiveRegions();
		this.manageRanging(regionsOutdated);
	}

	/**
	 * Handles the interaction with BeaconManager - namely, starts ranging, if
	 * activeRanging is set, else stops the ranging
	 * 
	 * @param regions regions outdated
	 */
	private void manageRanging(List<Region> regions) {
		if (this.activeRegions == null) {
			return;
		}
		// With no active regions nothing is started or stopped, and lastRangingRegion keeps its
		// value.
		if (this.activeRegions.size() <= 0) {
			return;
		}

		Region region = this.bestRegionToListen();
		if (region == null) {
			try {
				this.bmWrapper.stopRanging(this.lastRangingRegion);
				this.lastRangingRegion = null;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return;
		}
		try {
			// When ranging, a different previous region is stopped before the new one starts.
			// Otherwise both are stopped and no region is remembered.
			if (this.activeRanging) {
				if (region != this.lastRangingRegion && this.lastRangingRegion != null)
					this.bmWrapper.stopRanging(this.lastRangingRegion);
				this.bmWrapper.startRanging(region, this);
				this.lastRangingRegion = region;
			} else {
				if (region != this.lastRangingRegion && this.lastRangingRegion != null)
					this.bmWrapper.stopRanging(this.lastRangingRegion);
				this.bmWrapper.stopRanging(region);
				this.lastRangingRegion = null;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBeaconsDiscovered(Region theRegion, List<Beacon> beacons) {
		// With no affected list, the last active list is released only if it is not blocking and
		// reports out of sight.
		List<BeaconList> relevantLists = this.relevantLists(beacons);
		if (relevantLists == null || relevantLists.isEmpty()) {
			if (this.lastActiveList != null
					&& !this.lastActiveList.isBlocking()) {
				if (this.lastActiveList.outOfSight()) {
					this.lastActiveList = null;
				}
			}
			return;
		}

		// Keyed by score, so lists with equal scores overwrite each other and the later one in
		// beaconLists wins. Scores of zero or less are dropped.
		SortedMap<Float, BeaconList> map = new TreeMap<Float, BeaconList>();

		for (BeaconList list : relevantLists) {
			final float score = list.score(beacons);
			if (score > 0) {
				map.put(score, list);
			}
		}

		if (map.isEmpty()) {
			if (this.lastActiveList != null
					&& !this.lastActiveList.isBlocking()) {
				if (this.lastActiveList.outOfSight()) {
					this.lastActiveList = null;
				}
			}
			return;
		}

		// lastKey holds the highest score.
		BeaconList bestBeaconList = map.get(map.lastKey());

		// If the same list wins again without a reset, it is cleared, so discovered() decides anew
		// below.
		if (this.lastActiveList == bestBeaconList
				&& !bestBeaconList.resetTime()) {
			this.lastActiveList = null;
		}

		// A blocking active list keeps precedence over a different best list.
		if (this.lastActiveList != null && this.lastActiveList != bestBeaconList) {
			if (this.lastActiveList.isBlocking()) {
				return;
			}
		}

		// The best list becomes active only when discovered() returns true.
		if (bestBeaconList.discovered())
			this.lastActiveList = bestBeaconList;
	}

	@Override
	public void onBeaconLost(Beacon beacon) {
		// nichts
	}

	/**
	 * Checks out of the actual beacon list if they are relevant with respect to
	 * the given list of beacons
	 * 
	 * @param beacons
	 *            beacon list to check
	 * @return "relevant" beacon list
	 */
	private List<BeaconList> relevantLists(List<Beacon> beacons) {
		// Never null. The result is empty when no list is affected.
		List<BeaconList> lists = new Vector<BeaconList>();

		for (BeaconList list : this.beaconLists) {
			if (list.affectedBy(beacons)) {
				lists.add(list);
			}
		}

		return lists;
	}

	/**
	 * Removes a given beacon list from actual list of beacon list and triggers
	 * a cleanup (re-init of all ranging processes)
	 * 
	 * @param list
	 *            beacon list to remove
	 */
	public void removeBeaconList(BeaconList list) {
		if (this.beaconLists.contains(list)) {
			this.beaconLists.remove(list);
			List<Region> regionsOutdated = this.updateActiveRegions();
			this.manageRanging(regionsOutdated);
		}
	}

	/**
	 * Returns true iff actual service can be stopped, namely if no beacon list
	 * remaining
	 * 
	 * @return true iff actual service can be stopped
	 */
	@Override
	public boolean serviceCanBeStopped() {
		// True when no beacon list is registered.
		return this.beaconLists.size() <= 0;
	}

	/**
	 * Rebuilds the active regions from all lists, dropping duplicates by equals. Returns the
	 * previously active regions that are no longer produced.
	 */
	private List<Region> updateActiveRegions() {
		List<Region> newRegionSet = new Vector<Region>();
		List<Region> oldOutdatedRegions = new Vector<Region>();
		for (BeaconList beaconList : this.beaconLists) {
			for (Region r : beaconList.buildRegions()) {
				if (!newRegionSet.contains(r)) {
					newRegionSet.add(r);
				}
			}
		}
		for (Region r : this.activeRegions) {
			if (!newRegionSet.contains(r)) {
				oldOutdatedRegions.add(r);
			}
		}
		this.activeRegions = newRegionSet;
		return oldOutdatedRegions;
	}

	@Override
	public void updateRanging() {
		List<Region> regionsOutdated = this.updateActiveRegions();
		this.manageRanging(regionsOutdated);
	}

	@Override
	public void useBeaconManager(BMWrapper bmWrapper) {
		this.bmWrapper = bmWrapper;
	}

}
