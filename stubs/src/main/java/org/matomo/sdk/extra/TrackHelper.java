// Stand-in for the Matomo Android SDK: builder for screen views. Custom variables go into
// SCREEN_SCOPE_CUSTOM_VARIABLES as JSON {"index":["name","value"]}; null names/values are skipped.
package org.matomo.sdk.extra;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.matomo.sdk.QueryParams;
import org.matomo.sdk.TrackMe;

public class TrackHelper {
    private TrackHelper() {}

    public static TrackHelper track() {
        return new TrackHelper();
    }

    public Screen screen(String path) {
        return new Screen(path);
    }

    public static class Screen {
        private final String path;
        private String title;
        private final JSONObject variables = new JSONObject();

        Screen(String path) {
            this.path = path;
        }

        public Screen title(String title) {
            this.title = title;
            return this;
        }

        public Screen variable(int index, String name, String value) {
            if (index > 0 && name != null && value != null) {
                try {
                    variables.put(String.valueOf(index), new JSONArray().put(name).put(value));
                } catch (JSONException e) {
                    // cannot happen for string keys and values
                }
            }
            return this;
        }

        /** Returns null without a path, like the real SDK. */
        public TrackMe build() {
            if (path == null) {
                return null;
            }
            TrackMe trackMe = new TrackMe()
                    .set(QueryParams.URL_PATH, path)
                    .set(QueryParams.ACTION_NAME, title);
            if (variables.length() > 0) {
                trackMe.set(QueryParams.SCREEN_SCOPE_CUSTOM_VARIABLES, variables.toString());
            }
            return trackMe;
        }
    }
}
