// Stand-in for the Matomo Android SDK: the tracker sends nothing; it keeps every tracked TrackMe in
// memory, readable through getTracked().
package org.matomo.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tracker {
    private final List<TrackMe> tracked = Collections.synchronizedList(new ArrayList<TrackMe>());

    Tracker() {}

    public Tracker track(TrackMe trackMe) {
        tracked.add(trackMe);
        return this;
    }

    /** Everything tracked so far, oldest first (a copy). */
    public List<TrackMe> getTracked() {
        synchronized (tracked) {
            return new ArrayList<>(tracked);
        }
    }
}
