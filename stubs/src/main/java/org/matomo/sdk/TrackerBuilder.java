// Stand-in for the Matomo Android SDK: builds a Tracker (URL and site id are not needed, nothing is sent).
package org.matomo.sdk;

public class TrackerBuilder {
    private TrackerBuilder() {}

    public static TrackerBuilder createDefault(String apiUrl, int siteId) {
        return new TrackerBuilder();
    }

    public Tracker build(Matomo matomo) {
        return new Tracker();
    }
}
