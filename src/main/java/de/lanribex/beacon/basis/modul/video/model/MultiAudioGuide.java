/*
 * Keeps a single process-wide store of audio guide groups, the currently selected group and a
 * play-mode flag. Callers reach it through getInstance and then read or change the list, selection
 * and flag through the accessors; the list keeps the order in which groups are added.
 */
package de.lanribex.beacon.basis.modul.video.model;

import de.lanribex.beacon.basis.main.config.BeaconConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * This class manages the Audio-Guide-Groups and the currently selected one
 */
public class MultiAudioGuide {
    /**
     * Created lazily by getInstance and returned unchanged by every later call.
     */
    private static MultiAudioGuide _instance;
    /* Items are ordered through the creation */
    private List<AudioGuideGroup> audioGuideGroupList = new ArrayList<>();
    private AudioGuideGroup currentAudioGuideGroup;
    /**
     * Starts as false; as a Boolean it can be set to null, and isPlayMode then returns null.
     */
    private Boolean isPlayMode = false;

    private MultiAudioGuide(){

    }

    public static MultiAudioGuide getInstance (){
        if(_instance == null){
            _instance = new MultiAudioGuide();
        }
        return _instance;
    }

    /**
     * Returns the live list, so changes by the caller change this store's groups directly.
     */
    public List<AudioGuideGroup> getAudioGuideGroupList() {
        return audioGuideGroupList;
    }


    public AudioGuideGroup getCurrentAudioGuideGroup() {
        return currentAudioGuideGroup;
    }

    public void setCurrentAudioGuideGroup(AudioGuideGroup currentAudioGuideGroup) {
        this.currentAudioGuideGroup = currentAudioGuideGroup;
    }

    public Boolean isPlayMode() {
        return isPlayMode;
    }

    public void setIsPlayMode(Boolean isPlayMode) {
        this.isPlayMode = isPlayMode;
    }

    /**
     * Replaces the list reference; later add and clear calls then act on the passed list.
     */
    public void setAudioGuideGroupList(List<AudioGuideGroup> audioGuideGroupList) {
        this.audioGuideGroupList = audioGuideGroupList;
    }

    public void clearAudioGuideGroup(){
        this.audioGuideGroupList.clear();
    }

    public void addAudioGuideGroup(AudioGuideGroup audioGuideGroup){
        this.audioGuideGroupList.add(audioGuideGroup);
    }

    private static List<Integer> getResourceList(Integer resourceSetId, BeaconConfig config){
        return (config.getResourceSet(resourceSetId).getResources());
    }
}
