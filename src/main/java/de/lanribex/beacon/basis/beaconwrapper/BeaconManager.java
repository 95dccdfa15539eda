/*
 * Wraps one Kontakt.io ProximityManager in a process-wide singleton that builds and configures it,
 * tracks the iBeacon regions it scans, and gates SDK calls behind a permission flag. getInstance
 * must run first, and connect then binds the SDK service. After that, startScanning, stopScanning,
 * restartScanning, startRanging and stopRanging act only while the manager reports itself
 * connected. Regions added by addRegion or startMonitoring share one list, and the whole list is
 * passed to the SDK again after each addition. monitoredRegions decides which enter and exit
 * events reach the MonitoringListener. Most public methods check BeaconPermissionManager first and
 * do nothing without it, so the flag must be set before connecting.
 */
package de.lanribex.beacon.basis.beaconwrapper;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.kontakt.sdk.android.ble.configuration.ScanMode;
import com.kontakt.sdk.android.ble.configuration.ScanPeriod;
import com.kontakt.sdk.android.ble.connection.OnServiceReadyListener;
import com.kontakt.sdk.android.ble.device.BeaconRegion;
import com.kontakt.sdk.android.ble.exception.ScanError;
import com.kontakt.sdk.android.ble.manager.ProximityManager;
import com.kontakt.sdk.android.ble.manager.ProximityManagerFactory;
import com.kontakt.sdk.android.ble.manager.listeners.ScanStatusListener;
import com.kontakt.sdk.android.ble.manager.listeners.SpaceListener;
import com.kontakt.sdk.android.common.KontaktSDK;
import com.kontakt.sdk.android.common.profile.IBeaconRegion;

import de.lanribex.beacon.basis.BMWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Singleton wrapper around the Kontakt.io proximity manager.
 */
public class BeaconManager {
    /**
     * Shared instance, created lazily by getInstance.
     */
    private static BeaconManager instance = null;
    /**
     * Set by getInstance when still null and never cleared here, so disconnect leaves it in place
     * and later getInstance calls reuse it.
     */
    private ProximityManager proximityManager;
    /**
     * Limit that addRegion applies to the size of regions; once it holds 20 entries, further
     * addRegion calls are only logged.
     */
    private static final int REGION_MAX = 20;
    /**
     * Remembered by connect, and read only by the scan-start log line.
     */
    private OnServiceReadyListener serviceReadyListener;
    /**
     * Taken once at construction; since BeaconPermissionManager is a singleton, a flag set
     * anywhere else is seen here.
     */
    private BeaconPermissionManager beaconPermissionManager = BeaconPermissionManager.getInstance();
    /**
     * Context from the call that built proximityManager; contexts passed to later getInstance
     * calls are not stored.
     */
    private Context appContext;
    /**
     * Every region handed to the SDK, from both addRegion and startMonitoring; the full list is
     * passed again after each addition.
     */
    private List<IBeaconRegion> regions = new ArrayList<>();
    // The SDK reports enter and exit for every region it scans; only these are passed on.
    private List<IBeaconRegion> monitoredRegions = new ArrayList<>();

    /**
     * Private, so instances come only from getInstance.
     */
    private BeaconManager() {}



    /**
     * The instance is created once, and the SDK is set up only while proximityManager is null, so
     * after that the context argument is ignored. For example, a call with an activity followed by
     * one with a service keeps the activity as appContext.
     */
    public static BeaconManager getInstance(final Context context) {
        if (instance == null) {
            instance = new BeaconManager();
        }
        if(instance.proximityManager == null) {
            Log.d("BeaconStart", BeaconManager.class.getSimpleName() + ": Constructor");
            // The SDK is initialised before the factory creates a manager from the same context.
            KontaktSDK.initialize(context);

            instance.appContext = context;

            instance.proximityManager = ProximityManagerFactory.create(context);

            // Low-latency scanning with a device update callback interval of 1000 ms; the scan
            // period comes from BMWrapper.scanPeriod and can be changed later through
            // setBackgroundScanPeriod.
            instance.proximityManager.configuration()
                    .scanMode(ScanMode.LOW_LATENCY)
                    /* value in milliseconds */
                    .deviceUpdateCallbackInterval(1000)
                    .scanPeriod(BMWrapper.scanPeriod);

            // Every scan status callback only writes to the log; a scan error changes no state
            // here.
            instance.proximityManager.setScanStatusListener(new ScanStatusListener() {
                @Override
                public void onScanStart() {
                    Log.d("BeaconStart", BeaconManager.class.getSimpleName() + " setScanStatusListener: onScanStart: listener: " + instance.serviceReadyListener);
                }

                @Override
                public void onScanStop() {
                    Log.d("BeaconStart", BeaconManager.class.getSimpleName() + " setScanStatusListener: onScanStop");
                }

                @Override
                public void onScanError(ScanError scanError) {
                    Log.d("BeaconStart", BeaconManager.class.getSimpleName() + " setScanStatusListener: onScanError");
                }

                @Override
                public void onMonitoringCycleStart() {
                    Log.d("BeaconStart", BeaconManager.class.getSimpleName() + " setScanStatusListener: onMonitoringCycleStart");
                }

                @Override
                public void onMonitoringCycleStop() {
                    Log.d("BeaconStart", BeaconManager.class.getSimpleName() + " setScanStatusListener: onMonitoringCycleStop");
                }
            });
        }
        return instance;
    }

    /**
     * Adds a region matching a proximity UUID and major, with no minor set; UUID.fromString throws
     * IllegalArgumentException for a malformed UUID string.
     */
    public void addRegion(String identifier, String proximityUuid, int major) {
        Log.d("beaconInit","Manager addRegion");
        // The cap is checked before the region is built, so at 20 regions even a region already in
        // the list lands in the else branch and is only logged.
        if(regions.size() < REGION_MAX) {

            IBeaconRegion iBeaconRegion = new BeaconRegion.Builder()
                    .identifier(identifier)
                    .proximity(UUID.fromString(proximityUuid))
                    .major(major)
                    .build();

            // Duplicates are judged by the SDK region's equals; a repeat leaves both the list and
            // the SDK untouched.
            if(!regions.contains(iBeaconRegion)) {
                regions.add(iBeaconRegion);
                proximityManager.spaces().iBeaconRegions(regions);
                Log.d("BeaconRegion", BeaconManager.class.getSimpleName() + " addRegion: region: " + iBeaconRegion.getIdentifier() + " regions size: " + regions.size());
            }
        }else{
            Log.d("BeaconInit", BeaconManager.class.getSimpleName() + " addRegion: region max reached: ");
        }
    }

    /**
     * Returns the live list rather than a copy, so changes a caller makes go to the SDK with the
     * next region push.
     */
    public List<IBeaconRegion> getRegions() {
        return regions;
    }

    /**
     * Without the permission flag the call does nothing, and the listener never hears from the
     * SDK.
     */
    public void connect(OnServiceReadyListener listener) {
        Log.d("beaconInit","Manager connect");
        if(beaconPermissionManager.hasBeaconPermissions()) {
            if (proximityManager != null) {
                proximityManager.connect(listener);
                // Stored only after connect is issued.
                this.serviceReadyListener = listener;
            }
        }
    }

    public void disconnect() {
        Log.d("beaconInit","Manager disconnect");
        if(beaconPermissionManager.hasBeaconPermissions()) {
            if (proximityManager != null) {
                // Releases the SDK service but keeps proximityManager, so a later connect reuses
                // the same configured manager and region list.
                proximityManager.disconnect();
            }
        }
    }

    /**
     * Returns false when no manager exists; otherwise asks the SDK, once for the log and once for
     * the return value.
     */
    public boolean isConnected() {
        Log.d("beaconInit","Manager isConnected");
        if (proximityManager != null) {
            Log.d("beaconInit","Manager isConnected : " + proximityManager.isConnected());
            return proximityManager.isConnected();
        }
        else return false;
    }

    /**
     * Like isConnected, this returns false without a manager and otherwise the SDK's own scanning
     * state.
     */
    public boolean isScanning() {
        Log.d("beaconInit","Manager isScanning");
        if (proximityManager != null){
            Log.d("beaconInit","Manager isScanning : " + proximityManager.isScanning());
            return proximityManager.isScanning();
        }
        else return false;
    }

    /**
     * Starts scanning for nearby beacons, if permitted and connected.
     */
    public void startScanning() {
        Log.d("Beacon", "Manager startScanning");
        if(beaconPermissionManager.hasBeaconPermissions()) {
            // With permission granted but no connection, the call does nothing and logs nothing;
            // only a missing permission is logged.
            if (proximityManager != null && proximityManager.isConnected()) {
                Log.d("BeaconStart", BeaconManager.class.getSimpleName() + ": startScanning: region size: " + regions.size());
                proximityManager.startScanning();

                Log.d("Beacon", BeaconManager.class.getSimpleName() + ": startScanning: isScanning");
            }
        }else{
            Log.d("beaconInit", BeaconManager.class.getSimpleName() + ": startScanning - no permission ");
        }
    }

    /**
     * Stops scanning for beacons, if permitted and connected.
     */
    public void stopScanning() {
        Log.d("Beacon", "Manager stopScanning");
        if(beaconPermissionManager.hasBeaconPermissions()) {
            if (proximityManager != null && proximityManager.isConnected()) {
                proximityManager.stopScanning();
            }
        }
    }

    public void restartScanning() {
        Log.d("beaconInit","Manager restartScanning");
        if(beaconPermissionManager.hasBeaconPermissions()) {
            if (proximityManager != null && proximityManager.isConnected()) {
                proximityManager.restartScanning();
            }
        }
    }

    /**
     * Changes the scan period in the same SDK configuration that getInstance set up.
     */
    public void setBackgroundScanPeriod(ScanPeriod scanPeriod) {
        Log.d("beaconInit","Manager scanPeriod");
        if(beaconPermissionManager.hasBeaconPermissions()) {
            if (proximityManager != null){
                proximityManager.configuration().scanPeriod(scanPeriod);
            }
        }
    }
    /**
     * Sets listener for iBeacons actions like discovery, update and lost.
     *
     * @param listener listener receiving iBeacon events
     */
    public void setBeaconListener(BMWrapper listener) {
        Log.d("beaconInit","Manager beaconListener");
        if(beaconPermissionManager.hasBeaconPermissions()) {
            // A null listener is ignored, so any earlier listener stays in place; BMWrapper is
            // handed directly to the SDK as its iBeacon listener.
            if (proximityManager != null && listener != null) {
                proximityManager.setIBeaconListener(listener);
            }
        }
    }

    /**
     * The region appears only in the log message; the scan that starts covers every region in the
     * regions list.
     */
    public void startRanging(final Region region) throws RemoteException {
        if(beaconPermissionManager.hasBeaconPermissions()) {
            Log.d("BeaconStart", BeaconManager.class.getSimpleName() + ": startRanging: Region: " + region.toString());
            if (proximityManager != null) {
                if (proximityManager.isConnected()) {
                        Log.d("BeaconStart", BeaconManager.class.getSimpleName() + ": startRanging - startScanning:");
                        proximityManager.startScanning();
                        // isScanning is read right after startScanning, only to choose whether to
                        // log.
                        if (proximityManager.isScanning()) {
                            Log.d("BeaconStart", BeaconManager.class.getSimpleName() + ": startRanging - isScanning:");
                        }
                } else {
                    Log.d("BeaconStart", BeaconManager.class.getSimpleName() + ": startRanging - Not connected");
                }
            } else {
                Log.d("BeaconStart", BeaconManager.class.getSimpleName() + ": startRanging - proximityManager is null");
            }
        }
    }

    /**
     * Restarts the scan rather than stopping it: every module and the place actions share the one
     * scan, so a module that stops ranging must not end it for the others.
     *  @param beaconRegion region which should be not monitored anymore.
     * @throws RemoteException
     */
    public void stopRanging(Region beaconRegion) throws RemoteException {
        Log.d("beaconInit","Manager stopRanging");
        if(beaconPermissionManager.hasBeaconPermissions()) {
            if (proximityManager != null && proximityManager.isConnected()) {
                proximityManager.restartScanning();
            }
        }
    }
    /**
     * The listener gets the enter and exit events of the regions passed to startMonitoring.
     */
    public void setMonitoringListener(final MonitoringListener listener) {
        Log.d("beaconInit","Manager monitoringListener");
        if(beaconPermissionManager.hasBeaconPermissions()) {
            if (proximityManager != null) {
                // Replaces any earlier space listener. Each SDK region event is checked against
                // monitoredRegions, so regions added only through addRegion produce no callback.
                proximityManager.setSpaceListener(new SpaceListener() {
                    @Override
                    public void onRegionEntered(IBeaconRegion region) {
                        if (monitoredRegions.contains(region)) {
                            // The SDK region is turned back into a Region from its identifier,
                            // UUID string, major and minor; the beacon list passed here is always
                            // empty.
                            listener.onEnteredRegion(new Region(region.getIdentifier(), region.getProximity().toString(), region.getMajor(), region.getMinor()), new ArrayList<Beacon>());
                        }
                    }

                    @Override
                    public void onRegionAbandoned(IBeaconRegion region) {
                        if (monitoredRegions.contains(region)) {
                            listener.onExitedRegion(new Region(region.getIdentifier(), region.getProximity().toString(), region.getMajor(), region.getMinor()));
                        }
                    }
                });
            }
        }
    }

    /**
     * Adds the region to the regions the SDK scans, so its enter and exit events reach the
     * monitoring listener.
     *
     * @param region region to be monitored
     */
    public void startMonitoring(Region region) {
        Log.d("beaconInit", "Manager startMonitoring");
        if(beaconPermissionManager.hasBeaconPermissions()) {
            // Unlike addRegion, this region also sets the minor taken from the Region.
            IBeaconRegion iBeaconRegion = new BeaconRegion.Builder()
                    .identifier(region.getIdentifier())
                    .proximity(UUID.fromString(region.getProximityUUID()))
                    .major(region.getMajor())
                    .minor(region.getMinor())
                    .build();
            // Duplicates are checked against monitoredRegions only. A new region goes into both
            // lists, so it is scanned and its events pass the filter in setMonitoringListener.
            if (!monitoredRegions.contains(iBeaconRegion)) {
                monitoredRegions.add(iBeaconRegion);
                regions.add(iBeaconRegion);
                proximityManager.spaces().iBeaconRegions(regions);
            }
        }
    }

    /**
     * Interface for notification about iBeacons discovery and loss.
     */
    public interface RangingListener {
        /**
         * iBeacons discovery event.
         *
         * @param region  region in which iBeacon has been discovered.
         * @param beacons list of beacons currently discovered in specified region.
         */
        void onBeaconsDiscovered(Region region, List<Beacon> beacons);
        /**
         * iBeacon loss event.
         *
         * @param beacon beacon which has been lost.
         */
        void onBeaconLost(Beacon beacon);

    }

    /**
     * A class rather than an interface, so callers override only the callbacks they need; the
     * defaults only log.
     */
    public static class MonitoringListener {

        /**
         * iBeacon region enter event.
         *
         * @param region  region in which iBeacons has been discovered.
         * @param beacons list of beacons currently discovered in specified region.
         */
        public void onEnteredRegion(Region region, List<Beacon> beacons) {
            Log.d("BeaconStart", MonitoringListener.class.getSimpleName() + "onEnteredRegion (NI): Region: " + region.toString());
        }

        /**
         * iBeacon region lost event.
         *
         * @param region which is no longer available.
         */
        public void onExitedRegion(Region region) {
            Log.d("BeaconStart", MonitoringListener.class.getSimpleName() + "onExitedRegion: Region (NI): " +  region.toString());
        }
    }
}
