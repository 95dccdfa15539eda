// Stand-in for the Kontakt beacon SDK: scan settings (accepted and ignored by the simulated radio).
package com.kontakt.sdk.android.ble.manager.configuration;

import com.kontakt.sdk.android.ble.configuration.ScanMode;
import com.kontakt.sdk.android.ble.configuration.ScanPeriod;

public class GeneralConfigurator {
    public GeneralConfigurator scanMode(ScanMode scanMode) {
        return this;
    }

    public GeneralConfigurator deviceUpdateCallbackInterval(long intervalMillis) {
        return this;
    }

    public GeneralConfigurator scanPeriod(ScanPeriod scanPeriod) {
        return this;
    }
}
