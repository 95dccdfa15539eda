/*
 * Serializable model of one challenge, created either fully described with no group (group id -1)
 * or as a bare id within a group, with -1 and "" defaults. Completion is not stored here but
 * looked up in SharedPreferencesManager, with the key chosen by whether a group id is set.
 */
package de.lanribex.beacon.basis.modul.challenge;

import android.content.Context;

import java.io.Serializable;
import java.util.List;

public class Challenge implements Serializable {
	/**
	 * Fixed so serialized challenges stay readable as long as the fields are unchanged.
	 */
	private static final long serialVersionUID = 9215329925208241866L;
	
	private int beaconId;
	private int challengeGroupId;
	private final String imagePathThumb, imagePathFounded, name, aufgabe;
	private final int exponatID;
	private final int cID;

	/**
	 * Constructor of Challenge
	 */
	public Challenge(String title, int beaconId, String task,
					 String imagePathThumb, String imagePathFounded, int exponatID, int cID) {
		this.beaconId = beaconId;
		this.name = title;
		this.aufgabe = task;
		this.imagePathThumb = imagePathThumb;
		this.imagePathFounded = imagePathFounded;
		this.exponatID = exponatID;
		this.cID = cID;
		this.challengeGroupId = -1;
	}

	public Challenge(int cID, int challengeTopicId) {
		this.cID = cID;
		this.challengeGroupId = challengeTopicId;

		this.beaconId = -1;
		this.name = "";
		this.aufgabe = "";
		this.imagePathThumb = "";
		this.imagePathFounded = "";
		this.exponatID = -1;
	}

	public int getChallengeGroupId() {
		return challengeGroupId;
	}

	public final String getAufgabe() {
		return aufgabe;
	}

	public int getBeaconId() {
		return beaconId;
	}

	public void setBeaconId(int beaconId) {
		this.beaconId = beaconId;
	}

	public final int getcID() {
		return cID;
	}

	/**
	 * Scans the whole list and keeps the last element whose id equals exponatID, so duplicates
	 * resolve to the later one. It returns null when none match, or for the group constructor's -1
	 * unless an element has id -1.
	 */
	public final Exponat getExponatBy(List<Exponat> exponats) {
		Exponat exp = null;
		for (Exponat e : exponats) {
			if (e.getID() == exponatID)
				exp = e;
		}
		return exp;
	}

	public final String getImagePathFounded() {
		return imagePathFounded;
	}

	public final String getImagePathThumb() {
		return imagePathThumb;
	}

	public final String getTitle() {
		return name;
	}


	public final boolean isCompleted(Context c) {
	    boolean closed = false;

        SharedPreferencesManager sharedPrefs = SharedPreferencesManager.getInstance(c);

        // A group id of -1 means ungrouped, so completion is looked up by cID alone. Otherwise the
        // lookup uses the pair (group, cID).
        if(this.challengeGroupId != -1)
            closed = sharedPrefs.isChallengeCompletedIndex(challengeGroupId, cID);
        else
            closed = sharedPrefs.isChallengeCompletedIndex(cID);

        return closed;
	}

	@Override
	public final String toString() {
		return "Challenge [beaconId=" + beaconId + ", name=" + name
				+ ", aufgabe=" + aufgabe + "]";
	}

}
