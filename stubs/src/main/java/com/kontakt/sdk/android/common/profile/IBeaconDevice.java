// Stand-in for the Kontakt beacon SDK: a heard iBeacon.
package com.kontakt.sdk.android.common.profile;

import com.kontakt.sdk.android.common.Proximity;

import java.util.UUID;

public interface IBeaconDevice {
    UUID getProximityUUID();

    int getMajor();

    int getMinor();

    Proximity getProximity();

    double getDistance();

    int getBatteryPower();

    String getUniqueId();

    String getName();
}
