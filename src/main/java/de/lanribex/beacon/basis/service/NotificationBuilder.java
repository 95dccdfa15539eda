/*
 * Wraps a place action together with the beacon region and region ID it fired for. buildWith fills
 * a Notification.Builder with the action's title and message in the app's default language, a
 * fixed vibration and auto-cancel, stores the title for getTitle, and returns a numeric ID taken
 * from the action's ID string; the caller uses that ID for the notification and its PendingIntent.
 */
package de.lanribex.beacon.basis.service;

import android.app.Notification;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.main.action.PlaceAction;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotificationBuilder {
    private PlaceAction placeaction;
    private de.lanribex.beacon.basis.beaconwrapper.Region region;
    private Integer regionID;
    private String title;

    public NotificationBuilder(PlaceAction placeaction, de.lanribex.beacon.basis.beaconwrapper.Region region, Integer regionID) {
        this.placeaction = placeaction;
        this.region = region;
        this.regionID = regionID;
    }

    public int buildWith(Notification.Builder builder){
        // vibration
        long[] pattern = { 0, 200, 200, 200 };
        // build notification


        String title, message;
        // extractInt takes the first run of digits, so an ID "pa12_3" yields 12 and an ID with no
        // digits yields 0.
        int placeActionID = extractInt(placeaction.getId());
        String lang = BeaconCMSApp.getDefaultLang();
        message = placeaction.getMessage(lang);
        title = placeaction.getTitle(lang);

        // getTitle returns null until buildWith has run.
        this.title = title;
        // Auto-cancel removes the notification when the user taps it.
        builder.setContentTitle(title).setContentText(message).setSmallIcon(
                android.R.drawable.star_on).setAutoCancel(
                true).setVibrate(pattern).setTicker(message);


        return placeActionID;
    }

    public int extractInt(String input) {
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(input);
        // A digit run beyond int range, such as "99999999999", makes parseInt throw
        // NumberFormatException.
        if (!matcher.find()) return 0;
        else return Integer.parseInt(matcher.group());
    }

    public de.lanribex.beacon.basis.beaconwrapper.Region getRegion() {
        return region;
    }

    public Integer getRegionID() {
        return regionID;
    }

    public String getTitle() {
        return title;
    }
}
