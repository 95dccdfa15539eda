// Stand-in for the Kontakt beacon SDK (not served by any registry): SDK entry point, nothing to set up.
package com.kontakt.sdk.android.common;

import android.content.Context;

public final class KontaktSDK {
    private static KontaktSDK instance;

    private KontaktSDK() {}

    public static synchronized KontaktSDK initialize(Context context) {
        if (instance == null) {
            instance = new KontaktSDK();
        }
        return instance;
    }
}
