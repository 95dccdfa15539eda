/*
 * Collects challenges and exhibits handed in through addChallenge and addExponat into static
 * lists, so every instance and the static helpers share one set of data. An instance keeps only a
 * Context, which getChallengePunkteStand uses to count completed challenges from stored
 * preferences.
 */
package de.lanribex.beacon.basis.modul.challenge;

import android.content.Context;
import android.util.Log;

import de.lanribex.beacon.basis.manager.BeaconList;
import de.lanribex.beacon.basis.manager.BeaconListListener;
import de.lanribex.beacon.basis.utils.ConfigHandlerResultInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ChallengeResultHandler implements ConfigHandlerResultInterface {
	
	/**
	 * Holds a List of all Challenges
	 */
	public static List<Challenge> cList = new Vector<Challenge>();

	/**
	 * Holds a List of all Exponate
	 */
	static List<Exponat> eList = new Vector<Exponat>();

	/**
	 * Flag which is used to determine if all XML Data has finished the
	 * initialization
	 */
	public static boolean ready = false;

	/**
	 * Flag which is used to determine if all Challenges are set with correct
	 * BeaconIDs
	 */
	public static boolean challengeBeaconsInitDone = false;

	/**
	 * Static and shared. updateListeners sets one listener on every BeaconList key of this map.
	 */
	public static Map<BeaconList, Challenge> beaconChallengeMap = new HashMap<BeaconList, Challenge>();
	
	private final Context ctxt;
	
	public ChallengeResultHandler (Context c) {
		ctxt = c;
	}

	/**
	 * Updates the BeaconListListener in the List of Beaconlists
	 */
	public static void updateListeners(BeaconListListener l) {
		for (BeaconList b : beaconChallengeMap.keySet()) {
			b.setListener(l);
		}
	}
	
	@Override
	public final void addChallenge(Challenge c) {
		Log.d("ConfigLoading", ChallengeResultHandler.class.getSimpleName() + "" +
				"addChallenge: mi: "+c.getBeaconId());
		cList.add(c);
	}
	
	@Override
	public final void addExponat(Exponat e) {
		eList.add(e);
	}
	
	@Override
	public final Challenge getChallengeByID(int id) {
		// Linear search that returns the first challenge with that cID, or null if none matches.
		for (Challenge c : cList) {
			if (c.getcID() == id) {
				return c;
			}
		}
		return null;
	}

	@Override
	public final int getChallengePunkteStand() {
		int geloest = 0;
		for (Challenge c : cList) {
			boolean geloeseterAufgabe = false;

			SharedPreferencesManager prefs = SharedPreferencesManager
					.getInstance(ctxt);
			// A group id of -1 reads the key "Completed-<cID>", and any other group id reads
			// "Completed-<group>-<cID>". Example: group 3 and cID 7 read the key Completed-3-7.
			switch (c.getChallengeGroupId()) {
			case -1:
				geloeseterAufgabe = prefs.isChallengeCompletedIndex(c.getcID());
				break;
			default:
				geloeseterAufgabe = prefs.isChallengeCompletedIndex(c.getChallengeGroupId(), c.getcID());
				break;
			}

			if (geloeseterAufgabe) {
				geloest++;
			}
		}
		
		Log.d("ChallengeResultHandler", "getChallengePunkteStand: points: "+geloest);
		// Equals the number of challenges whose stored flag is true, and 0 for an empty list.
		return geloest;
	}
	
	@Override
	public final List<Challenge> getChallenges() {
		return cList;
	}


	@Override
	public final List<Exponat> getExponate() {
		return eList;
	}

	@Override
	public final void removeChallenge(Challenge c) {
		cList.remove(c);
	}

	@Override
	public final void removeExponat(Exponat e) {
		eList.remove(e);
	}


}
