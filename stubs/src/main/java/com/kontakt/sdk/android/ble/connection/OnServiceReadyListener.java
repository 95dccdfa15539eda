// Stand-in for the Kontakt beacon SDK: called once the proximity manager is connected.
package com.kontakt.sdk.android.ble.connection;

public interface OnServiceReadyListener {
    void onServiceReady();
}
