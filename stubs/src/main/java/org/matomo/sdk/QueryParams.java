// Stand-in for the Matomo Android SDK: the query parameters set by TrackHelper.Screen.
package org.matomo.sdk;

public enum QueryParams {
    URL_PATH("url"),
    ACTION_NAME("action_name"),
    SCREEN_SCOPE_CUSTOM_VARIABLES("cvar");

    private final String value;

    QueryParams(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
