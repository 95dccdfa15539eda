/*
 * Tracks, for one configured region, whether each of its devices is currently entered, stored as 1
 * or 0 per DeviceConfig. The region counts as entered while at least one device is 1, so it leaves
 * only when its last entered device leaves.
 */
package de.lanribex.beacon.basis.service;

import de.lanribex.beacon.basis.main.config.BeaconConfig;
import de.lanribex.beacon.basis.main.config.DeviceConfig;
import de.lanribex.beacon.basis.main.config.RegionConfig;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class Region {

    private RegionConfig config;
    private Map<DeviceConfig, Integer> enterStates;

    public Region(RegionConfig config, BeaconConfig conf) {
        enterStates = new HashMap<DeviceConfig, Integer>();

        for (Integer devId : config.getDeviceIds()) {
            // Every device starts as not entered; device IDs that resolve to equal DeviceConfig
            // objects share one map entry.
            enterStates.put(conf.getDevice(devId), 0);
        }
        this.config = config;
    }

    private boolean checkEntered() {
        Collection<Integer> states = enterStates.values();
        for (Integer state : states) {
            if (state == 1) {
                return true;
            }
        }
        return false;
    }

    public RegionConfig config() {
        return config;
    }

    public final void entered(boolean enter, DeviceConfig device) {
        // A device not yet in the map is added as a new key.
        enterStates.put(device, (enter ? 1 : 0));
    }

    public final List<DeviceConfig> getDeviceConfigs() {
        // Returns a copy of the keys, so callers can iterate while entered() updates values; the
        // order follows the HashMap.
        return new Vector<DeviceConfig>(enterStates.keySet());
    }

    public final boolean isEntered() {
        return (checkEntered());
    }

    @Override
    public String toString() {
        return ("[**region:" + config + enterStates + "**]");
    }
}
