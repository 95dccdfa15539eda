// Stand-in for the Kontakt beacon SDK: a simple iBeacon device as the simulated radio hears it.
package com.kontakt.sdk.android.ble.manager;

import com.kontakt.sdk.android.common.Proximity;
import com.kontakt.sdk.android.common.profile.IBeaconDevice;

import java.util.UUID;

public class SimulatedBeaconDevice implements IBeaconDevice {
    private final UUID proximityUUID;
    private final int major;
    private final int minor;
    private final Proximity proximity;
    private final double distance;

    public SimulatedBeaconDevice(UUID proximityUUID, int major, int minor, Proximity proximity, double distance) {
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
        this.proximity = proximity;
        this.distance = distance;
    }

    @Override
    public UUID getProximityUUID() {
        return proximityUUID;
    }

    @Override
    public int getMajor() {
        return major;
    }

    @Override
    public int getMinor() {
        return minor;
    }

    @Override
    public Proximity getProximity() {
        return proximity;
    }

    @Override
    public double getDistance() {
        return distance;
    }

    @Override
    public int getBatteryPower() {
        // Always 100 here, whereas the Kontakt SDK reports the battery level the beacon itself
        // advertises.
        return 100;
    }

    @Override
    public String getUniqueId() {
        return "sim-" + major + "-" + minor;
    }

    @Override
    public String getName() {
        return "Simulated beacon";
    }
}
