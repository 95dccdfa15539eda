// Stand-in for the Kontakt beacon SDK: scan state callbacks.
package com.kontakt.sdk.android.ble.manager.listeners;

import com.kontakt.sdk.android.ble.exception.ScanError;

public interface ScanStatusListener {
    void onScanStart();

    void onScanStop();

    void onScanError(ScanError scanError);

    void onMonitoringCycleStart();

    void onMonitoringCycleStop();
}
