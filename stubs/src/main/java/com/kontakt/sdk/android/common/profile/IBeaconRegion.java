// Stand-in for the Kontakt beacon SDK: an iBeacon region (proximity UUID, major, minor; -1 = any).
package com.kontakt.sdk.android.common.profile;

import java.util.UUID;

public interface IBeaconRegion {
    String getIdentifier();

    UUID getProximity();

    int getMajor();

    int getMinor();
}
