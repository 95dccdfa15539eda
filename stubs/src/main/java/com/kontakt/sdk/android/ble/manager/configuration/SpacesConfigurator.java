// Stand-in for the Kontakt beacon SDK: sets the iBeacon regions of the proximity manager.
package com.kontakt.sdk.android.ble.manager.configuration;

import com.kontakt.sdk.android.common.profile.IBeaconRegion;

import java.util.Collection;
import java.util.List;

public class SpacesConfigurator {
    private final List<IBeaconRegion> regions;

    /** @param regions the manager's region list, replaced on each call */
    public SpacesConfigurator(List<IBeaconRegion> regions) {
        this.regions = regions;
    }

    public SpacesConfigurator iBeaconRegions(Collection<IBeaconRegion> iBeaconRegions) {
        regions.clear();
        regions.addAll(iBeaconRegions);
        return this;
    }
}
