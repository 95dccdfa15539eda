package de.lanribex.beacon.basis.beaconwrapper;

import com.kontakt.sdk.android.common.Proximity;
import com.kontakt.sdk.android.common.profile.IBeaconDevice;

/**
 * Read-only view over a Kontakt.io iBeacon device. Every getter reads the wrapped device on each
 * call, so values follow whatever that device object currently holds.
 */
public class Beacon {

    private IBeaconDevice iBeaconDevice;

    /**
     * The device is not null-checked here, so a null device only fails on the first getter or
     * toString call.
     */
    public Beacon(IBeaconDevice iBeaconDevice) {
        this.iBeaconDevice = iBeaconDevice;
    }

    /**
     * Returns major value of iBeacon.
     *
     * @return the major value of iBeacon.
     */
    public int getMajor(){
        return this.iBeaconDevice.getMajor();
    }

    /**
     * Returns minor value of iBeacon.
     *
     * @return the minor value of iBeacon.
     */
    public int getMinor() {
        return this.iBeaconDevice.getMinor();
    }
    
    /**
     * Returns detected iBeacon's proximity zone.
     *
     * @return the proximity zone of iBeacon.
     */
    public Proximity getProximity() {
        return this.iBeaconDevice.getProximity();
    }

    /**
     * Returns proximity UUID of iBeacon.
     *
     * @return string representation of proximity UUID.
     */
    public String getProximityUUID() {
        // toString is applied to the SDK value, so a null proximity UUID throws
        // NullPointerException here.
        return this.iBeaconDevice.getProximityUUID().toString();
    }

    /**
     * Returns distance between iBeacon and user's device.
     *
     * @return distance as reported by the device.
     */
    public double getDistance() {
        return this.iBeaconDevice.getDistance();
    }

    public int getBatteryPower() {
        return this.iBeaconDevice.getBatteryPower();
    }

    /**
     * Returns uniqueId of iBeacon.
     *
     * @return uniqueId of iBeacon.
     */
    public String getUniqueId(){
        return this.iBeaconDevice.getUniqueId();
    }

    /**
     * Reads the SDK device directly rather than through the getters. Proximity UUID is printed as
     * the SDK value.
     */
    @Override
    public String toString() {
        return "["
                + "Name: " + this.iBeaconDevice.getName()
                + ", ID: " + this.iBeaconDevice.getUniqueId()
                + ", Major: " + this.iBeaconDevice.getMajor()
                + ", Minor: " + this.iBeaconDevice.getMinor()
                + ", ProximityUUID: " + this.iBeaconDevice.getProximityUUID()
                + "]";
    }
}
