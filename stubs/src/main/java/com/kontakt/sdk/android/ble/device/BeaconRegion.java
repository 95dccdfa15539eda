// Stand-in for the Kontakt beacon SDK: value-type iBeacon region with builder; -1 means any major/minor.
package com.kontakt.sdk.android.ble.device;

import com.kontakt.sdk.android.common.profile.IBeaconRegion;

import java.util.Objects;
import java.util.UUID;

/**
 * Outside this class, regions are built only through Builder, which starts from the Kontakt UUID
 * with major and minor at -1. Equals and hashCode cover the identifier too, so two regions that
 * differ only in name are distinct, also as keys of SimulatedRadio's entered set.
 */
public class BeaconRegion implements IBeaconRegion {
    /** Kontakt default proximity UUID. */
    private static final UUID KONTAKT_UUID = UUID.fromString("f7826da6-4fa2-4e98-8024-bc5b71e0893e");

    public static final BeaconRegion EVERYWHERE = new BeaconRegion("Everywhere", KONTAKT_UUID, -1, -1);

    private final String identifier;
    private final UUID proximity;
    private final int major;
    private final int minor;

    private BeaconRegion(String identifier, UUID proximity, int major, int minor) {
        this.identifier = identifier;
        this.proximity = proximity;
        this.major = major;
        this.minor = minor;
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public UUID getProximity() {
        return proximity;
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
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BeaconRegion)) return false;
        BeaconRegion r = (BeaconRegion) o;
        return major == r.major && minor == r.minor
                && Objects.equals(identifier, r.identifier) && Objects.equals(proximity, r.proximity);
    }

    @Override
    public int hashCode() {
        return Objects.hash(identifier, proximity, major, minor);
    }

    @Override
    public String toString() {
        return "BeaconRegion[" + identifier + ", " + proximity + ", major=" + major + ", minor=" + minor + "]";
    }

    public static class Builder {
        private String identifier;
        private UUID proximity = KONTAKT_UUID;
        private int major = -1;
        private int minor = -1;

        public Builder identifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        public Builder proximity(UUID proximity) {
            this.proximity = proximity;
            return this;
        }

        public Builder major(int major) {
            this.major = major;
            return this;
        }

        public Builder minor(int minor) {
            this.minor = minor;
            return this;
        }

        public BeaconRegion build() {
            return new BeaconRegion(identifier, proximity, major, minor);
        }
    }
}
