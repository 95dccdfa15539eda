// Stand-in for the Kontakt beacon SDK: scan period (only the constant the app uses).
package com.kontakt.sdk.android.ble.configuration;

public final class ScanPeriod {
    public static final ScanPeriod RANGING = new ScanPeriod();

    private ScanPeriod() {}
}
