// Stand-in for the Kontakt beacon SDK: iBeacon callbacks (fed by ble.manager.SimulatedRadio).
package com.kontakt.sdk.android.ble.manager.listeners;

import com.kontakt.sdk.android.common.profile.IBeaconDevice;
import com.kontakt.sdk.android.common.profile.IBeaconRegion;

import java.util.List;

public interface IBeaconListener {
    void onIBeaconDiscovered(IBeaconDevice iBeacon, IBeaconRegion region);

    void onIBeaconsUpdated(List<IBeaconDevice> iBeacons, IBeaconRegion region);

    void onIBeaconLost(IBeaconDevice iBeacon, IBeaconRegion region);
}
