// Stand-in for the Kontakt beacon SDK: test/run entry that plays the radio. Beacons handed in here
// reach the IBeaconListener of the one ProximityManager, but only while it is connected and
// scanning (nothing is heard otherwise). As the SDK monitors the regions of its spaces, the space
// listener hears when a beacon in range first lies in a region and when the last one is lost.
// Callbacks run on the main thread, as in the real SDK.
package com.kontakt.sdk.android.ble.manager;

import android.os.Handler;
import android.os.Looper;

import com.kontakt.sdk.android.ble.device.BeaconRegion;
import com.kontakt.sdk.android.ble.manager.listeners.IBeaconListener;
import com.kontakt.sdk.android.ble.manager.listeners.SpaceListener;
import com.kontakt.sdk.android.common.Proximity;
import com.kontakt.sdk.android.common.profile.IBeaconDevice;
import com.kontakt.sdk.android.common.profile.IBeaconRegion;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class SimulatedRadio {
    /** Beacons currently in range, keyed by uuid:major:minor. */
    private static final Map<String, IBeaconDevice> visible = new LinkedHashMap<>();

    private SimulatedRadio() {}

    /**
     * A beacon comes into range or changes proximity/distance. The listener gets
     * onIBeaconsUpdated with all beacons in range.
     *
     * @return false if the manager is not connected and scanning, so nothing was heard
     */
    public static synchronized boolean deliver(String uuid, int major, int minor, Proximity proximity, double distance) {
        final ProximityManager manager = ProximityManagerFactory.current();
        if (manager == null || !manager.isConnected() || !manager.isScanning()) {
            return false;
        }
        UUID proximityUUID = UUID.fromString(uuid);
        visible.put(key(proximityUUID, major, minor), new SimulatedBeaconDevice(proximityUUID, major, minor, proximity, distance));
        final List<IBeaconDevice> devices = new ArrayList<>(visible.values());
        final IBeaconRegion region = regionFor(manager, proximityUUID);
        onMain(new Runnable() {
            @Override
            public void run() {
                IBeaconListener listener = manager.getIBeaconListener();
                if (listener != null) {
                    listener.onIBeaconsUpdated(devices, region);
                }
            }
        });
        updateSpaces(manager);
        return true;
    }

    /** A beacon goes out of range; the listener gets onIBeaconLost if it was in range and the radio is on. */
    public static synchronized void lose(String uuid, int major, int minor) {
        UUID proximityUUID = UUID.fromString(uuid);
        final IBeaconDevice device = visible.remove(key(proximityUUID, major, minor));
        final ProximityManager manager = ProximityManagerFactory.current();
        if (device == null || manager == null || !manager.isConnected() || !manager.isScanning()) {
            return;
        }
        final IBeaconRegion region = regionFor(manager, proximityUUID);
        onMain(new Runnable() {
            @Override
            public void run() {
                IBeaconListener listener = manager.getIBeaconListener();
                if (listener != null) {
                    listener.onIBeaconLost(device, region);
                }
            }
        });
        updateSpaces(manager);
    }

    /** No beacons in range; the manager is disconnected, not scanning and has no listener. */
    public static synchronized void reset() {
        visible.clear();
        ProximityManager manager = ProximityManagerFactory.current();
        if (manager != null) {
            manager.reset();
        }
    }

    private static String key(UUID uuid, int major, int minor) {
        return uuid + ":" + major + ":" + minor;
    }

    /** A registered region with this UUID, else the first registered one, else EVERYWHERE. */
    private static IBeaconRegion regionFor(ProximityManager manager, UUID uuid) {
        for (IBeaconRegion r : manager.regions) {
            if (uuid.equals(r.getProximity())) {
                return r;
            }
        }
        return manager.regions.isEmpty() ? BeaconRegion.EVERYWHERE : manager.regions.get(0);
    }

    /** Reports each registered region that a beacon in range now lies in, or no beacon any more. */
    private static void updateSpaces(final ProximityManager manager) {
        for (final IBeaconRegion region : new ArrayList<>(manager.regions)) {
            boolean in = false;
            for (IBeaconDevice d : visible.values()) {
                in |= region.getProximity().equals(d.getProximityUUID())
                        && (region.getMajor() == -1 || region.getMajor() == d.getMajor())
                        && (region.getMinor() == -1 || region.getMinor() == d.getMinor());
            }
            final boolean nowIn = in;
            if (in ? manager.entered.add(region) : manager.entered.remove(region)) {
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        SpaceListener listener = manager.getSpaceListener();
                        if (listener == null) {
                            return;
                        }
                        if (nowIn) {
                            listener.onRegionEntered(region);
                        } else {
                            listener.onRegionAbandoned(region);
                        }
                    }
                });
            }
        }
    }

    private static void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
