/*
 * Holds one selectable language as read from configuration: a numeric ID, a display title, a short
 * title and a flag image path. The full title is also returned by toString, which the flag list
 * uses as row text. Choosing a language hands this object to the application, which stores it as
 * the current language.
 */
package de.lanribex.beacon.basis.modul.startseite;

import de.lanribex.beacon.basis.BeaconCMSApp;

public class LanguageW {

    private int id;
    private String title;
    private String shortTitle;
    private String imagePath;

    public LanguageW (int id, String title, String shortTitle, String imagePath) {
        this.id = id;
        this.title = title;
        this.shortTitle = shortTitle;
        this.imagePath = imagePath;
    }

    public int getId () {
        return id;
    }

    public String getImagePath () {
        return imagePath;
    }

    public boolean isThisTheCurLanguage (int curId) {
        return id == curId;
    }

    public String getShortTitle () {
        return shortTitle;
    }

    @Override
    public String toString() {
        return title;
    }

    public void updateCurLanguagePrefs () {
		BeaconCMSApp.getInstance().updateCurLanguage(this);
    }

}
