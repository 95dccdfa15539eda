package de.lanribex.beacon.basis.modul.video;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Diese Klasse ist zum Setzen der Favoriten im Audioguide.
 */
public final class FavoriteAGPreferencesManager {
	private static final String APP_SETTINGS = "FavoriteAGPref";

	static FavoriteAGPreferencesManager instance;
	
	private final Context ctxt;
	
	
	/**
	 * Returns the stored instance if one is set. Otherwise a new manager is built on every call.
	 */
	public static FavoriteAGPreferencesManager getInstance(Context ctxt) {
		if (instance != null) {
			return instance;
		}
		return new FavoriteAGPreferencesManager(ctxt);
	}
	
	private static SharedPreferences getSharedPreferences(Context ctxt) {
		return ctxt.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE);
	}
	
	private FavoriteAGPreferencesManager(Context ctxt) {
		this.ctxt = ctxt;
	}
	
	public boolean isProxAFavoriteIndex(String proxAIdx) {
		// Favorites are boolean entries keyed by the given string. An absent key reads as false.
		return getSharedPreferences(ctxt).getBoolean(proxAIdx, false) == true;
	}
	
	/**
	 * diese methode löscht die liste mit den favoriten in den preferences
	 */
	public void resetFavorites() {
		// Removes every entry in this preferences file. commit writes synchronously.
		getSharedPreferences(ctxt).edit().clear().commit();
	}
	
	/**
	 * diese methode setzt den wert eines eintrags in der liste der Favoriten
	 */
	public void setProxAFavoriteIndex(boolean val, String favoriteKey) {
    	SharedPreferences.Editor editor = getSharedPreferences(ctxt).edit();
         
        editor.putBoolean(favoriteKey, val);
         
        // Saving Changes
        editor.commit();
	}

}
