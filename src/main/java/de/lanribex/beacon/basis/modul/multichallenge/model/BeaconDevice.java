package de.lanribex.beacon.basis.modul.multichallenge.model;

/**
 * The beacon a challenge item is found by: the config device id and its iBeacon uuid, major and
 * minor.
 */
public class BeaconDevice {
    private final int id;
    private final String uuid;
    private final int major;
    private final int minor;

    public BeaconDevice(int id, String uuid, int major, int minor) {
        this.id = id;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
    }

    /**
     * The device id from the config.
     */
    public int getId() {
        return id;
    }

    public int getMinorId() {
        return minor;
    }

    /**
     * True when a uuid is set and major and minor lie in the iBeacon range 0..65535.
     */
    public boolean isValid() {
        return (uuid != null && uuid.length() != 0) &&
                (major >= 0 && major <= 0xFFFF) &&
                (minor >= 0 && minor <= 0xFFFF);
    }
}
