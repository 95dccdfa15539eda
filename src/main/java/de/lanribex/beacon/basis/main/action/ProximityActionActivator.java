/*
 * Lists the proximity thresholds for proximity actions, each with a lowercase key and a
 * `Proximity` value. `fromString` matches keys ignoring case and returns null when nothing
 * matches. `proximityGoodEnough` compares two proximities by their ranks in `proxMap`.
 */
package de.lanribex.beacon.basis.main.action;

import de.lanribex.beacon.basis.beaconwrapper.Utils.Proximity;

import java.util.HashMap;
import java.util.Map;

public enum ProximityActionActivator {
    IMM("imm", Proximity.IMMEDIATE),
    NEAR("near", Proximity.NEAR),
    FAR("far", Proximity.FAR),
    UNK("unk", Proximity.UNKNOWN);

    /**
     * Ranks run from IMMEDIATE at 0 through NEAR and FAR to UNKNOWN at 3; `proximityGoodEnough`
     * relies on this order.
     */
    static Map<Proximity, Integer> proxMap = new HashMap<Proximity, Integer>();
    static {
        proxMap.put(Proximity.IMMEDIATE, 0);
        proxMap.put(Proximity.NEAR, 1);
        proxMap.put(Proximity.FAR, 2);
        proxMap.put(Proximity.UNKNOWN, 3);
    }

    public static ProximityActionActivator fromString(String val) {
        if (val != null) {
            for (ProximityActionActivator e : values()) {
                if (val.equalsIgnoreCase(e.val)) {
                    return e;
                }
            }
        }
        return null; // not found
    }

    private String val;

    private Proximity proximity;

    ProximityActionActivator(String val, Proximity proximity) {
        this.val = val;
        this.proximity = proximity;
    }

    public Proximity proximity() {
        return this.proximity;
    }

    public boolean proximityGoodEnough(Proximity prox) {
        // A reading passes when its rank is at most this threshold's rank. For example, NEAR (1)
        // accepts IMMEDIATE (0) and NEAR but not FAR (2), and UNK accepts all four. `prox` must be
        // one of the four mapped values, because an unmapped or null key returns null, which
        // cannot be unboxed.
        return proxMap.get(prox) <= proxMap.get(this.proximity);
    }

    @Override
    public String toString() {
        return this.val;
    }
}
