/*
 * Narrows a base ranging filter to one minor ID: both the built region and the beacon test include
 * the minor on top of what the base class checks.
 */
package de.lanribex.beacon.basis.modul.video;

import de.lanribex.beacon.basis.BaseRangingFilter;
import de.lanribex.beacon.basis.beaconwrapper.Beacon;
import de.lanribex.beacon.basis.beaconwrapper.Region;

public class VideoRangeFilter extends BaseRangingFilter {

    private final Integer minorID;

    /**
     * Creates a basic Region-determination by UUID, Major-ID- and Minor-ID.
     */
    public VideoRangeFilter(String name, String proximityUUID, Integer majorID, Integer minorID) {
        super(name, proximityUUID, majorID, minorID);
        // Kept here as well because buildRegion and testBeaconRegion read it directly; it must not
        // be null, since intValue() is called on it.
        this.minorID = minorID;
    }

    @Override
    public final Region buildRegion() {
        Region region = super.buildRegion();
        return new Region(region.getIdentifier(), region.getProximityUUID(), region.getMajor(), this.minorID);
    }

    @Override
    public final boolean testBeaconRegion(Beacon beacon) {
        // A beacon passes only if the base test passes and its minor equals minorID, e.g. minor 7
        // against minorID 7.
        return super.testBeaconRegion(beacon) && beacon.getMinor() == this.minorID.intValue();
    }
}
