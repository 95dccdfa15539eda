/*
 * Holds one audio guide group's item count, title, text and image path, all set once in the
 * constructor and read back through getters with no setters, so a group's values do not change
 * after creation.
 */
package de.lanribex.beacon.basis.modul.video.model;

public class AudioGuideGroup {
    private int numItems;
    private String audioGuideGroupTitle;
    private String audioGuideGroupText;
    private String audioGuideGroupImagePath;


    public AudioGuideGroup(int numItems, String audioGuideGroupTitle, String audioGuideGroupText, String audioGuideGroupImagePath){
        this.numItems = numItems;
        this.audioGuideGroupTitle = audioGuideGroupTitle;
        this.audioGuideGroupText = audioGuideGroupText;
        this.audioGuideGroupImagePath = audioGuideGroupImagePath;
    }

    public int getNumItems() {
        return numItems;
    }

    public String getAudioGuideGroupTitle() {
        return audioGuideGroupTitle;
    }

    public String getAudioGuideGroupText() {
        return audioGuideGroupText;
    }

    public String getAudioGuideGroupImagePath() {
        return audioGuideGroupImagePath;
    }
}
