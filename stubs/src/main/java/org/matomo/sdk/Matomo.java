// Stand-in for the Matomo Android SDK (not served by any registry): the SDK singleton.
package org.matomo.sdk;

import android.content.Context;

public class Matomo {
    private static Matomo instance;

    private Matomo() {}

    public static synchronized Matomo getInstance(Context context) {
        if (instance == null) {
            instance = new Matomo();
        }
        return instance;
    }
}
