// Stand-in for the Matomo Android SDK: one tracking call, its query parameters held in a map.
package org.matomo.sdk;

import java.util.HashMap;
import java.util.Map;

public class TrackMe {
    private final Map<QueryParams, String> params = new HashMap<>();

    /** A null value removes the parameter. */
    public synchronized TrackMe set(QueryParams key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return this;
    }

    public synchronized String get(QueryParams key) {
        return params.get(key);
    }
}
