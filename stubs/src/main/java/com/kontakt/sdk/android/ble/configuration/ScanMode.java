// Stand-in for the Kontakt beacon SDK: scan mode (only the mode the app uses).
package com.kontakt.sdk.android.ble.configuration;

public enum ScanMode {
    LOW_LATENCY
}
