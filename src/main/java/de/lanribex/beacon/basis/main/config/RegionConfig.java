package de.lanribex.beacon.basis.main.config;

import java.util.List;
import java.util.Vector;

/**
 * Definiert mehrere Devices die zusammen eine Region bilden.<br> 
 * Zusammengefuehrt mit {@link BeaconConfig#regions} werden dadurch die
 * Geraete die eine Region bilden definiert. 
 *
 */
public class RegionConfig {

	private final List<Integer> deviceIds;
	private final int id;

	public RegionConfig(int id) {
		// Vector keeps insertion order and keeps duplicate device IDs.
		deviceIds = new Vector<>();
		this.id = id;
	}

	/**
	 * Fuegt die DeviceID als einen Bestandteil der Config hinzu.
	 */
	public final void addDeviceID(int deviceID) {
		deviceIds.add(deviceID);
	}

	/**
	 * Liefert eine Liste aller Devices in der Region.
	 */
	public List<Integer> getDeviceIds() {
		// Returns the live list, so changes by the caller alter this region.
		return deviceIds;
	}

    /**
     * Liefert eine Beschreibung des RegionConfig Objekts zurueck.
     */
    @Override
	public final String toString() {
		return "Region [id=" + id + ", deviceIds=" + deviceIds + "]";
	}
}
