/*
 * Reads and writes the current language ID and title in a private preferences file. Each getter
 * and setter opens the preferences through the held context. The setters commit synchronously, so
 * a read right after a set sees the new value.
 */
package de.lanribex.beacon.basis.modul.startseite;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public final class SharedPreferencesManagerLanguage {
    private static final String APP_SETTINGS = "LanguagePref";
    private static final String CUR_LANGUAGE_ID = "CurLanguageId";
    private static final String CUR_LANGUAGE_TITLE = "CurLanguageTitle";
    private static final int PREF_DEFAULT_LANG_ID = 0;

    static SharedPreferencesManagerLanguage instance;

    private final Context ctxt;

    /**
     * Returns the static instance when one is present; otherwise it builds a new manager around
     * the given context. All state lives in the preferences file, so separate instances read the
     * same values.
     */
    public static SharedPreferencesManagerLanguage getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        return new SharedPreferencesManagerLanguage(context);
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE);
    }

    private SharedPreferencesManagerLanguage(Context context) {
        ctxt = context;
    }

    public int getCurLangId () {
        // Before any ID is stored, this returns 0.
        return getSharedPreferences(ctxt).getInt(CUR_LANGUAGE_ID, PREF_DEFAULT_LANG_ID);
    }

    public String getCurLangTitle () {
        // With no stored title, this falls back to the device locale's language code, e.g. "de" on
        // a device set to German.
        return getSharedPreferences(ctxt).getString(CUR_LANGUAGE_TITLE, Locale.getDefault().getLanguage());
    }

    public void setCurLangId (int id) {
        SharedPreferences.Editor editor = getSharedPreferences(ctxt).edit();
        editor.putInt(CUR_LANGUAGE_ID, id);
        editor.commit();
    }

    public void setCurLangTitle (String title) {
        SharedPreferences.Editor editor = getSharedPreferences(ctxt).edit();
        editor.putString(CUR_LANGUAGE_TITLE, title);
        editor.commit();
    }
}
