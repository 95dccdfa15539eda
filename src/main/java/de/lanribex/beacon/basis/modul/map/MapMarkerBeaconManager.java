/*
 * Keeps a registry of beacon lists, ranges a single region merged from all of their regions, and
 * on each ranging result picks the best scoring list as the active one. Changes to the registry or
 * to the ranging flag recompute activeRegions, and then manageRanging starts or stops ranging
 * through the wrapper handed in by useBeaconManager. Before that wrapper arrives, ranging is never
 * touched. Ranging results then decide, through the lists' own scoring and sight checks, whether
 * lastActiveList changes.
 */
package de.lanribex.beacon.basis.modul.map;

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

public class MapMarkerBeaconManager implements BMWrapper.AdditonalRangingListener
{
    private static final String LOGTAG = MapModule.class.getSimpleName();
    /**
     * Created eagerly, and the private constructor keeps it the only instance.
     */
    private static MapMarkerBeaconManager instance = new MapMarkerBeaconManager();
    private List<BeaconList> beaconLists = new Vector<>();
    private List<Region> activeRegions = new Vector<>();
    /**
     * The region last passed to startRanging, or null when this manager has nothing being ranged.
     */
    private Region lastRangingRegion;
    /**
     * The desired ranging state, which only doRange changes.
     */
    private boolean activeRanging;
    private BMWrapper bmWrapper;

    /**
     * The list currently treated as in sight. It is cleared when it reports out of sight, when
     * resetTime fails, or by resetLastBeaconList.
     */
    private BeaconList lastActiveList;


    public static MapMarkerBeaconManager instance()
    {
        return instance;
    }

    private MapMarkerBeaconManager()
    {
    }

    public void addBeaconList(BeaconList beaconList)
    {
        // Lists already present by equals are ignored, so no regions are recomputed for them.
        if (!beaconLists.contains(beaconList)) {
            beaconLists.add(beaconList);
            List<Region> regionList = updateActiveRegions();
            manageRanging(regionList);
        }
    }

    /**
     * Merges all active regions into one. The first region supplies major, minor and UUID, and any
     * field that differs in a later region is left null. For example, (U, 1, 5) and (U, 2, 5) give
     * UUID U, major null and minor 5. When UUIDs differ, the first constructor argument becomes
     * "---" and the UUID null. This is reached only with at least one active region.
     */
    private Region bestRegionToListen()
    {
        boolean first = true;
        boolean randomUUID = false;
        boolean randomMajor = false;
        boolean randomMinor = false;
        Integer minor = null;
        Integer major = null;
        String uuid = null;
        for (Region region : activeRegions) {
            if (first) {
                minor = region.getMinor();
                major = region.getMajor();
                uuid = region.getProximityUUID();
                first = false;
            } else {
                if (!region.getMajor().equals(major)) {
                    randomMajor = true;
                }
                if (!region.getMinor().equals(minor)) {
                    randomMinor = true;
                }
                // UUIDs are compared ignoring case, so upper and lower case spellings of one UUID
                // count as the same.
                if (!region.getProximityUUID().equalsIgnoreCase(uuid)) {
                    randomUUID = true;
                }
            }
        }
        String randomUUIDString = UUID.randomUUID().toString();
        if (randomUUID) {
            Log.d("BeaconRegion", this.getClass().getSimpleName()+" bestRegionToListen: create random uuid: "+randomUUIDString);
        }

        int listenMinor, listenMajor;
        if (randomMajor) {
            listenMajor = 0;
        } else {
            listenMajor = major;
        }
        if (randomMinor) {
            listenMinor = 0;
        } else {
            listenMinor = minor;
        }

        return new Region(randomUUID ? "---" : uuid,
                randomUUID ? null : uuid,
                randomMajor ? null : major,
                randomMinor ? null : minor);
    }

    public  void clearBeaconLists()
    {
        beaconLists.clear();
        List<Region> regionList = updateActiveRegions();
        manageRanging(regionList);
    }

    public  void doRange(boolean onOffSet)
    {
        // A call with the current state returns early, so the wrapper is not updated again.
        if (activeRanging == onOffSet) {
            return;
        }
        // The wrapper is told to update before activeRanging takes its new value.
        BMWrapper.instance().updateRanging();
        activeRanging = onOffSet;
        List<Region> regionList = updateActiveRegions();
        manageRanging(regionList);
    }


    private void manageRanging(List<Region> obsoleteRegions)
    {
        // Until useBeaconManager supplies a wrapper nothing is started or stopped, although the
        // callers still update activeRegions.
        if (null == bmWrapper) {
            return;
        }
        if (null != activeRegions && activeRegions.size() > 0) {
            // only on region can be listen
            Region listenRegion = bestRegionToListen();
            if (null == listenRegion) {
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
                    // bestRegionToListen builds a new Region on every call, so this reference
                    // comparison is true whenever a previous region exists. The old region is
                    // therefore stopped before the new one starts.
                    if (listenRegion != lastRangingRegion && null != lastRangingRegion) {
                        bmWrapper.stopRanging(lastRangingRegion);
                    }
                    bmWrapper.startRanging(listenRegion, this);
                    lastRangingRegion = listenRegion;
                } else {
                    if (listenRegion != lastRangingRegion && null != lastRangingRegion) {
                        bmWrapper.stopRanging(lastRangingRegion);
                    }
                    // With ranging off, both the previously ranged region and the freshly merged
                    // one are stopped, and nothing is recorded as ranged.
                    bmWrapper.stopRanging(listenRegion);
                    lastRangingRegion = null;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onBeaconLost(Beacon beacon)
    {
        //interested by evaluating sight only by ranging, ignore this
    }


    @Override
    public void onBeaconsDiscovered(Region region, List<Beacon> beaconList)
    {
        // Only lists whose affectedBy accepts these beacons take part.
        List<BeaconList> relevantLists = relevantLists(beaconList);
        if (null == relevantLists || relevantLists.isEmpty()) {
            // no effect, so lost the beacon by artificial
            if (null != lastActiveList) {
                // A non-blocking active list is asked whether it is now out of sight, and only a
                // true answer clears it.
                if (!lastActiveList.isBlocking()) {
                    if (lastActiveList.outOfSight()) {
                        lastActiveList = null;
                    }
                }
            }
            return;
        }
        // Keyed by score so that lastKey gives the highest. Lists with equal scores overwrite each
        // other, and the later one in registry order wins. For example, scores A 0.2, B 0.7 and C
        // 0 give {0.2: A, 0.7: B}, and B is chosen.
        SortedMap<Float, BeaconList> sortedScoreList = new TreeMap<>();
        for (BeaconList scoreCandidate : relevantLists) {
            Float score = scoreCandidate.score(beaconList);
            if (score > 0) {
                sortedScoreList.put(score, scoreCandidate);
            }
        }
        if (sortedScoreList.isEmpty()) {
            if (null != lastActiveList) {
                if (!lastActiveList.isBlocking()) {
                    if (lastActiveList.outOfSight()) {
                        lastActiveList = null;
                    }
                }
            }
            return;
        }
        BeaconList bestBeaconList = sortedScoreList.get(sortedScoreList.lastKey());
        // When the active list wins again it is only refreshed. If resetTime returns false, it
        // stops being active.
        if (lastActiveList == bestBeaconList) {
            if (!bestBeaconList.resetTime()) {
                lastActiveList = null;
            }
            return;
        }
        if (null != lastActiveList) {
            // A blocking active list keeps its place against a different winner.
            if (lastActiveList.isBlocking()) {
                return;
            }
        }
        // The winner becomes active only when its discovered call returns true.
        if (bestBeaconList.discovered()) {
            lastActiveList = bestBeaconList;
        }
    }

    /**
     * Returns a new list that is empty when no registered list is affected, and never null.
     */
    private List<BeaconList> relevantLists(List<Beacon> beacons)
    {
        List<BeaconList> relevantLists = new Vector<>();
        for (BeaconList candidateForRelvant : beaconLists) {
            if (candidateForRelvant.affectedBy(beacons)) {
                relevantLists.add(candidateForRelvant);
            }
        }
        return relevantLists;
    }

    public  void removeBeaconList(BeaconList beaconList)
    {
        if (beaconLists.contains(beaconList)) {
            beaconLists.remove(beaconList);
            List<Region> regionList = updateActiveRegions();
            manageRanging(regionList);
        }
    }


    @Override
    public  boolean serviceCanBeStopped()
    {
        // True once no lists are registered.
        return (beaconLists.size() <= 0);
    }

    /**
     * Rebuilds activeRegions as the union of every list's regions, without duplicates by equals.
     * It returns the previously active regions that are no longer part of that union.
     */
    private List<Region> updateActiveRegions()
    {
        List<Region> recentAllRegions = new Vector<>();
        List<Region> obsoleteRegions = new Vector<>();
        for (BeaconList list : beaconLists) {
            List<Region> regionsFromList = list.buildRegions();
            for (Region region : regionsFromList) {
                if (!recentAllRegions.contains(region)) {
                    recentAllRegions.add(region);
                }
            }
        }
        for (Region region : activeRegions) {
            if (!recentAllRegions.contains(region)) {
                obsoleteRegions.add(region);
            }
        }
        activeRegions = recentAllRegions;
        return obsoleteRegions;
    }

    @Override
    public  void updateRanging()
    {
        manageRanging(updateActiveRegions());
    }

    @Override
    public  void useBeaconManager(BMWrapper bmWrapper)
    {
        // From now on manageRanging acts, and registry changes made earlier take effect at the
        // next recompute.
        this.bmWrapper = bmWrapper;
    }

    public void resetLastBeaconList() {
        // Afterwards the next winning list is treated as newly found and must pass discovered to
        // become active.
        lastActiveList = null;
    }
}
