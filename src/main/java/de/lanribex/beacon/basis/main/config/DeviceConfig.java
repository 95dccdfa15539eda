package de.lanribex.beacon.basis.main.config;

import de.lanribex.beacon.basis.beaconwrapper.Beacon;
import de.lanribex.beacon.basis.beaconwrapper.Region;

/**
 * Konfiguration eines "Geräts", identifiziert über UUID, Major und Minor.
 */
public class DeviceConfig {

	private final int id;
	private final String uuid;
	private final int major;
	private final int minor;

	/**
	 * Erzeugt eine neue Deviceconfig anhand der angegebenen Daten.
	 */
	public DeviceConfig(int id, String uuid, int major, int minor) {
		this.id = id;
		this.uuid = uuid;
		this.major = major;
		this.minor = minor;
	}

	public final int getMa() {
		return major;
	}

	public final int getMi() {
		return minor;
	}

	public final String getUuid() {
		return uuid;
	}

	/**
	 * Prueft ob der uebergebene Beacon zum DeviceConfig passt.
	 */
	public boolean matchesBeacon(Beacon beacon) {
		// The UUID is compared ignoring case. Major and minor must match exactly.
		return beacon.getProximityUUID().equalsIgnoreCase(this.uuid) && beacon.getMajor() == this.major && beacon.getMinor() == this.minor;
	}

	public boolean matchesEstiRegion(Region region) {
		// Region major and minor are boxed. A region without them throws NullPointerException on
		// intValue, so only fully specified regions can match.
		return region.getProximityUUID().equalsIgnoreCase(this.uuid) && region.getMajor().intValue() == this.major && region.getMinor().intValue() == this.minor;
	}

	@Override
	public final String toString() {
		return "Devices [id=" + id + ", uuid=" + uuid + ", ma=" + major + ", mi=" + minor + "]";
	}

}
