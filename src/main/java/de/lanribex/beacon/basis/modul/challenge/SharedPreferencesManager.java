/*
 * Reads and writes challenge completion flags as booleans in the private preference file
 * "ChallengesPref", committing each write synchronously. Keys are "Completed" alone,
 * "Completed-<index>" or "Completed-<group>-<index>". A missing key reads as false.
 */
package de.lanribex.beacon.basis.modul.challenge;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharedPreferencesManager {
	
	private final static String APP_SETTINGS = "ChallengesPref";
	private final static String COMPLETED = "Completed";
	private final Context ctxt;	
	static SharedPreferencesManager instance;
	
	/**
	 * Returns the stored instance if one is set. Otherwise it returns a new manager for the given
	 * Context.
	 */
	public static SharedPreferencesManager getInstance(Context c) {
		if (instance != null) {
			return instance;
		} else {
			return new SharedPreferencesManager(c);
		}
	}
	
	private static SharedPreferences getSharedPreferences(Context ctxt) {
		return ctxt.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE);
	}
	
	private SharedPreferencesManager(Context c) {
		ctxt = c;
	}
	
	public boolean isChallengeCompleted() {
		return getSharedPreferences(ctxt).getBoolean(COMPLETED, false);
	}
	
	public boolean isChallengeCompletedIndex(int index) {
		return getSharedPreferences(ctxt).getBoolean(COMPLETED+"-"+index, false);
	}
	
	public void resetChallenges() {
		// Clears every key in the file alike: grouped, indexed and the plain flag. commit blocks
		// until the change is written.
		getSharedPreferences(ctxt).edit().clear().commit();
	}

	public void setChallengeCompleted(boolean state) {
	    SharedPreferences.Editor editor = getSharedPreferences(ctxt).edit();
	    editor.putBoolean(COMPLETED, state);
	    editor.commit();
	}
	
	public void setChallengeCompletedIndex(boolean state, int index) {
	    SharedPreferences.Editor editor = getSharedPreferences(ctxt).edit();
	    editor.putBoolean(COMPLETED+"-"+index, state);
	    editor.commit();
	}
	
	public void setChallengeCompletedIndex(boolean state, int groupId, int index) {
	    SharedPreferences.Editor editor = getSharedPreferences(ctxt).edit();
	    
	    String key = createKey(groupId,  index);
	    
	    editor.putBoolean(key, state);
	    editor.commit();
	}

	/**
	 * Example: groupId 2 and index 5 give "Completed-2-5", a different key from the one-argument
	 * form "Completed-5".
	 */
	private String createKey(int groupId, int index) {
		StringBuilder sb = new StringBuilder();
		
		sb.append(COMPLETED);
		sb.append('-');
		sb.append(groupId);
		sb.append('-');
		sb.append(index);
		
		return sb.toString();
	}
	
	public boolean isChallengeCompletedIndex(int groupId, int index) {
		boolean result = false;
		
		String key = createKey(groupId, index);
		result = getSharedPreferences(ctxt).getBoolean(key, false);
		
		return result;
	}
}
