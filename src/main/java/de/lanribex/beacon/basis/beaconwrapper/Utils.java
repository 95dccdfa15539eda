/*
 * Translates the SDK proximity of a Beacon into this package's own Proximity enum, value by value.
 */
package de.lanribex.beacon.basis.beaconwrapper;

public class Utils {

    public enum Proximity {
        IMMEDIATE, NEAR, FAR, UNKNOWN
    }


    public static Proximity computeProximity(Beacon beacon) {
        switch (beacon.getProximity()) {
            case IMMEDIATE:
                return Proximity.IMMEDIATE;
            case NEAR:
                return Proximity.NEAR;
            case FAR:
                return Proximity.FAR;
            case UNKNOWN:
                return Proximity.UNKNOWN;
            // Any SDK value not listed above becomes UNKNOWN.
            default:
                return Proximity.UNKNOWN;
        }

    }
}
