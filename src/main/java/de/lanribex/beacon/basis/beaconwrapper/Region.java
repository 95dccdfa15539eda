/*
 * Wraps an SDK BeaconRegion built once, in the constructor, from a UUID string and optional major
 * and minor, and exposes its fields through getters.
 */
package de.lanribex.beacon.basis.beaconwrapper;

import com.kontakt.sdk.android.ble.device.BeaconRegion;

import java.util.UUID;

public class Region {

    private BeaconRegion region;

    public Region(String identifier, String proximityUuid, Integer major, Integer minor) {
        // A null UUID gives the SDK's EVERYWHERE region, and identifier, major and minor are
        // ignored.
        if (proximityUuid == null) {
            region = BeaconRegion.EVERYWHERE;
            return;
        }

        BeaconRegion.Builder builder = new BeaconRegion.Builder().identifier(identifier);

        if (proximityUuid != null) {
            // UUID.fromString throws IllegalArgumentException on a malformed string, so
            // construction fails.
            builder = builder.proximity(UUID.fromString(proximityUuid));
        }

        // A null major or minor is passed to the builder as -1; for example, (id, uuid, 5, null)
        // builds major 5 and minor -1.
        if (major != null) {
            builder = builder.major(major);
        } else {
            builder = builder.major(-1);
        }

        if (minor != null) {
            builder = builder.minor(minor);
        } else {
            builder = builder.minor(-1);
        }

        region = builder.build();

    }

    public String getIdentifier() {
        return this.region.getIdentifier();
    }
    public Integer getMajor() {
        return this.region.getMajor();
    }

    public Integer getMinor() {
        return this.region.getMinor();
    }

    public String getProximityUUID(){
        return this.region.getProximity().toString();
    }

    @Override
    public String toString() {
        return "["
                + "Identifier: " + this.getIdentifier()
                + ", Minor: " + this.getMinor()
                + ", Major: " + this.getMajor()
                + "]";
    }
}
