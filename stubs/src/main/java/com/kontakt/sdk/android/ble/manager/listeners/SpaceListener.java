// Stand-in for the Kontakt beacon SDK: enter/abandon callbacks for the iBeacon regions of the
// proximity manager's spaces (made by ble.manager.SimulatedRadio from delivered and lost beacons).
package com.kontakt.sdk.android.ble.manager.listeners;

import com.kontakt.sdk.android.common.profile.IBeaconRegion;

public interface SpaceListener {
    void onRegionEntered(IBeaconRegion region);

    void onRegionAbandoned(IBeaconRegion region);
}
