// Stand-in for the Kontakt beacon SDK: hands out the one simulated proximity manager.
package com.kontakt.sdk.android.ble.manager;

import android.content.Context;

public final class ProximityManagerFactory {
    private static ProximityManager instance;

    private ProximityManagerFactory() {}

    public static synchronized ProximityManager create(Context context) {
        if (instance == null) {
            instance = new ProximityManager();
        }
        return instance;
    }

    /** The manager SimulatedRadio talks to; null before create. */
    static synchronized ProximityManager current() {
        return instance;
    }
}
