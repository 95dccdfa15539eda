/*
 * Builds one service Region per region configuration and maps beacon-wrapper region events onto
 * them. build must run first, since it stores the BMWrapper that startMonitoring uses, and
 * startMonitoring then starts one monitored beacon region per configured device. entered updates
 * every device matching the event and reports only regions whose overall entered state changed,
 * into caller-supplied lists.
 */
package de.lanribex.beacon.basis.service;

import android.os.RemoteException;
import android.util.Log;

import de.lanribex.beacon.basis.BMWrapper;
import de.lanribex.beacon.basis.main.config.BeaconConfig;
import de.lanribex.beacon.basis.main.config.DeviceConfig;
import de.lanribex.beacon.basis.main.config.RegionConfig;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class RegionManager {

    private List<Region> regions = new Vector<Region>();
    private BMWrapper bmWrapper;

    public void build(BeaconConfig config, BMWrapper bmWrapper) {
        this.bmWrapper = bmWrapper;
        // Clearing first makes a rebuild replace the regions instead of adding to them; with a
        // null config the list stays empty, so startMonitoring does nothing.
        regions.clear();

        if (config == null) {
            return;
        }

        Map<Integer, RegionConfig> regionConfigs = config.getRegionConfigs();
        Set<Integer> ids = regionConfigs.keySet();
        for (Integer id : ids) {
            Region region = new Region(regionConfigs.get(id), config);
            regions.add(region);
        }
    }

    public void entered(de.lanribex.beacon.basis.beaconwrapper.Region estiRegion,
                        boolean enter, List<Region> enterRegions, List<Region> exitRegions) {
        // One event can match devices in several regions, and each of those regions is updated.
        for (Region region : regions) {

            if (enter) {
                List<DeviceConfig> devices = region.getDeviceConfigs();

                for (DeviceConfig device : devices) {
                    if (device.matchesEstiRegion(estiRegion)) {
                        // Example with devices A and B both at 0: entering A adds the region,
                        // entering B adds nothing as it was already entered, exiting A adds
                        // nothing as B holds it, and exiting B adds it to exitRegions.
                        boolean wasEntered = region.isEntered();
                        Log.i("wasEntered", (wasEntered ? "yes" : "no"));
                        region.entered(true, device);
                        if (region.isEntered() && !wasEntered) {
                            Log.i("isEnteredNow", "yes");
                            enterRegions.add(region);
                        }
                    }
                }
            }
            if (!enter) {
                List<DeviceConfig> devices = region.getDeviceConfigs();

                for (DeviceConfig device : devices) {
                    if (device.matchesEstiRegion(estiRegion)) {
                        boolean wasEntered = region.isEntered();
                        region.entered(false, device);
                        if (!region.isEntered() && wasEntered) {
                            exitRegions.add(region);
                        }
                    }
                }
            }
        }
    }

    public void startMonitoring() throws RemoteException {
        for (Region region : regions) {
            List<DeviceConfig> devices = region.getDeviceConfigs();

            for (DeviceConfig device : devices) {
                // The monitored region has an empty identifier and takes UUID, major and minor
                // from the device config, the fields DeviceConfig.matchesEstiRegion later compares
                // events against.
                de.lanribex.beacon.basis.beaconwrapper.Region monRegion =
                        new de.lanribex.beacon.basis
                                .beaconwrapper.Region("", device.getUuid(),
                                device.getMa(),
                                device.getMi());

                this.bmWrapper.startMonitoring(monRegion);
                // Sets the same shared scan period again for each device.
                this.bmWrapper.setBackgroundScanPeriod(
                        BMWrapper.scanPeriod);
            }
        }
    }
}
