package de.lanribex.beacon.basis.piwik;

import java.util.List;

import org.jsoup.helper.StringUtil;
import org.matomo.sdk.QueryParams;
import org.matomo.sdk.TrackMe;
import org.matomo.sdk.Tracker;
import org.matomo.sdk.extra.TrackHelper;

/**
 * Class to handle the piwik tracking
 */
public class BCTrackingManager {

    private final String TAG = BCTrackingManager.class.getSimpleName();
    private final String JOIN_SEPERATOR ="/";

    private Tracker mTracker;

    public BCTrackingManager(Tracker tracker){
        this.mTracker = tracker;
    }

    /**
     * Returns null if either argument is null. Otherwise joins the parts, e.g. ["tour","room1"]
     * gives "tour/room1".
     */
    private String buildJoinedString(List<String> parts, String joinSeperator){
        if (parts == null || joinSeperator == null){
            return null;
        }
        return StringUtil.join(parts,joinSeperator);
    }

    /**
     * Track a new AudioGuide event
     *
     * @param document the name of the document
     * @param media the opened media (if document != null this is ignored)
     * @param region the name of the current region
     * @param device the name of the current device
     * @param action the reaction type
     * @param path a List of String to set the current "path" in piwik
     */
    public void trackAudioGuideEvent(String document, String media, String region, String device, String action, List<String> path){
        //We need at least region, device and action
        if (region == null || device == null || action == null){
            return;
        }
        // A null or missing path leaves both the screen path and the title null.
        String pathString = buildJoinedString(path, JOIN_SEPERATOR);
        try {
            TrackHelper.Screen builder = TrackHelper.track().screen(pathString)
                    .title(pathString);
            // Slot 1 carries either the document or the media, never both. Media is sent even when
            // it is null.
            if (document != null){
                builder = builder.variable(1,"document",document);
            }else {
                builder = builder.variable(1,"media",media);
            }
            builder = builder.variable(2,"region",region);
            builder = builder.variable(3,"device",device);
            builder = builder.variable(4,"action",action);

            // The URL path is cleared after building, so the event is described only by its title
            // and custom variables.
            TrackMe currentTrackMe = builder.build().set(QueryParams.URL_PATH, null);

            // Any exception from building or sending is swallowed, so tracking never throws to the
            // caller.
            mTracker.track(currentTrackMe);
        }catch (Exception e){
        }

    }

    /**
     * Track a new event during a gamification challenge
     *
     * @param level the challenge level
     * @param progress the challenge progress
     * @param path a List of String to set the current "path" in piwik
     */
    public void trackChallenge(String level, String progress, List<String> path){
        // Only level and progress are required; a null path is allowed.
        if (level == null || progress == null){
            return;
        }
        String pathString = buildJoinedString(path, JOIN_SEPERATOR);
        try {
            TrackMe trackMe = TrackHelper.track().screen(pathString)
                    .title(pathString)
                    .variable(1,"clg_level",level)
                    .variable(2,"clg_progress",progress)
                    .build().set(QueryParams.URL_PATH, null);

            mTracker.track(trackMe);
        }catch (Exception e) {
        }
    }

    /**
     * Track a new event during a group gamification challenge
     *
     * @param level the challenge level
     * @param progress the challenge progress
     * @param group the name of the group
     * @param path a List of String to set the current "path" in piwik
     */
    public void trackGroupChallenge(String level, String progress, String group, List<String> path){
        // group is not checked and may reach slot 3 as null.
        if (level == null || progress == null){
            return;
        }
        String pathString = buildJoinedString(path, JOIN_SEPERATOR);

        try {
            TrackMe trackMe = TrackHelper.track().screen(pathString)
                    .title(pathString)
                    .variable(1,"clg_level",level)
                    .variable(2,"clg_progress",progress)
                    .variable(3,"clg_group",group)
                    .build().set(QueryParams.URL_PATH, null);

            mTracker.track(trackMe);
        }catch (Exception e){
        }
    }

    /**
     * Track a local notification event
     *
     * @param device the name of the current device
     * @param region the name of the current region
     * @param action the action of the notification
     * @param path a List of String to set the current "path" in piwik
     */
    public void trackNotificationEvent(String device, String region, String action, List<String> path){
        //We need at least region, device and action
        if (region == null || device == null || action == null){
            return;
        }
        String pathString = buildJoinedString(path, JOIN_SEPERATOR);
        try {
            // Slot 1 is always the fixed value "localnotification".
            TrackMe trackMe = TrackHelper.track().screen(pathString)
                    .title(pathString)
                    .variable(1,"notificationtype","localnotification")
                    .variable(2,"device",device)
                    .variable(3,"region",region)
                    .variable(4,"action",action)
                    .build().set(QueryParams.URL_PATH, null);

            mTracker.track(trackMe);
        } catch (Exception e) {
        }
    }
}
