// Stand-in for the Kontakt beacon SDK: proximity manager of a simulated device. It only keeps
// connection/scan flags, listeners, regions and which regions are entered; beacons come in through
// SimulatedRadio.
package com.kontakt.sdk.android.ble.manager;

import com.kontakt.sdk.android.ble.connection.OnServiceReadyListener;
import com.kontakt.sdk.android.ble.manager.configuration.GeneralConfigurator;
import com.kontakt.sdk.android.ble.manager.configuration.SpacesConfigurator;
import com.kontakt.sdk.android.ble.manager.listeners.IBeaconListener;
import com.kontakt.sdk.android.ble.manager.listeners.ScanStatusListener;
import com.kontakt.sdk.android.ble.manager.listeners.SpaceListener;
import com.kontakt.sdk.android.common.profile.IBeaconRegion;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProximityManager {
    private boolean connected;
    private boolean scanning;
    private ScanStatusListener scanStatusListener;
    private IBeaconListener iBeaconListener;
    private SpaceListener spaceListener;
    final List<IBeaconRegion> regions = new ArrayList<>();
    /** Regions a beacon in range lies in, as last reported to the space listener. */
    final Set<IBeaconRegion> entered = new HashSet<>();

    ProximityManager() {}

    public GeneralConfigurator configuration() {
        return new GeneralConfigurator();
    }

    public SpacesConfigurator spaces() {
        return new SpacesConfigurator(regions);
    }

    /** Connects at once and calls onServiceReady on the calling thread. */
    public void connect(OnServiceReadyListener listener) {
        connected = true;
        if (listener != null) {
            listener.onServiceReady();
        }
    }

    public void disconnect() {
        stopScanning();
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isScanning() {
        return scanning;
    }

    public void startScanning() {
        if (connected && !scanning) {
            scanning = true;
            if (scanStatusListener != null) {
                scanStatusListener.onScanStart();
            }
        }
    }

    public void stopScanning() {
        if (scanning) {
            scanning = false;
            if (scanStatusListener != null) {
                scanStatusListener.onScanStop();
            }
        }
    }

    public void restartScanning() {
        stopScanning();
        startScanning();
    }

    public void setScanStatusListener(ScanStatusListener listener) {
        this.scanStatusListener = listener;
    }

    public void setIBeaconListener(IBeaconListener listener) {
        this.iBeaconListener = listener;
    }

    IBeaconListener getIBeaconListener() {
        return iBeaconListener;
    }

    public void setSpaceListener(SpaceListener listener) {
        this.spaceListener = listener;
    }

    SpaceListener getSpaceListener() {
        return spaceListener;
    }

    /** Back to the state after create (regions stay, as the app's BeaconManager keeps its list). */
    void reset() {
        scanning = false;
        connected = false;
        iBeaconListener = null;
        spaceListener = null;
        entered.clear();
    }
}
