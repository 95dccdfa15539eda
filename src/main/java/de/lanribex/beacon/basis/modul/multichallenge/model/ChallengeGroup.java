/*
 * Holds one challenge group: its id, title, text, image path and items. Completion is kept in two
 * places: the isCompleted flag on each item and the state stored through SharedPreferencesManager.
 * resetChallengeGroupItems clears only the flags, while getPoints reads only the stored state.
 */
package de.lanribex.beacon.basis.modul.multichallenge.model;

import android.content.Context;

import de.lanribex.beacon.basis.modul.challenge.SharedPreferencesManager;

import java.util.List;

public class ChallengeGroup {

    private List<ChallengeGroupItem> challengeList;
    private int challengeGroupId;
    private String challengeGroupTitle;
    private String challengeGroupText;
    private String challengeGroupImagePath;



    public ChallengeGroup(int challengeGroupId, String challengeGroupTitle, String challengeGroupText, String challengeGroupImagePath, List<ChallengeGroupItem> challengeList) {
        this.challengeList = challengeList;
        this.challengeGroupId = challengeGroupId;
        this.challengeGroupTitle = challengeGroupTitle;
        this.challengeGroupText = challengeGroupText;
        this.challengeGroupImagePath = challengeGroupImagePath;

    }

    public List<ChallengeGroupItem> getChallengeList() {
        return challengeList;
    }

    /**
     * Only the in-memory flags are cleared. Stored progress is untouched, so getPoints returns the
     * same value afterwards.
     */
    public void resetChallengeGroupItems(){
            for (int i = 0; i < challengeList.size(); i++) {
                challengeList.get(i).setIsCompleted(false);
        }
    }

    /**
     * Counts the items stored as completed under this group's id. For example, 5 items with 2
     * saved as complete give 2, and an empty list gives 0.
     */
    public int getPoints(Context context) {
        int score = 0;
        SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance(context);

        for (ChallengeGroupItem challengeGroupItem : challengeList) {
            if (sharedPreferencesManager.isChallengeCompletedIndex(challengeGroupId, challengeGroupItem.getId())) {
                score++;
            }
        }
        return score;
    }

    public void setChallengeList(List<ChallengeGroupItem> challengeList) {
        this.challengeList = challengeList;
    }

    public int getChallengeGroupId() {
        return challengeGroupId;
    }

    public String getChallengeGroupTitle() {
        return challengeGroupTitle;
    }

    public String getChallengeGroupText() {
        return challengeGroupText;
    }

    public String getChallengeGroupImagePath() {
        return challengeGroupImagePath;
    }

    @Override
    public String toString() {
        // Returns the title, which is null if none was given.
        return challengeGroupTitle;
    }

}
