package de.lanribex.beacon.basis;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

/**
 * Applies the app language to a context. The choice is kept where the language chooser stores it
 * (SharedPreferencesManagerLanguage: prefs "LanguagePref", key "CurLanguageTitle").
 */
public class LocaleHelper {
	private static final String APP_SETTINGS = "LanguagePref";
	private static final String CUR_LANGUAGE_TITLE = "CurLanguageTitle";

	/**
	 * Uses the stored language, or the current default language if none is stored.
	 */
	public static Context onAttach(Context base) {
		return onAttach(base, Locale.getDefault().getLanguage());
	}

	/**
	 * Uses the stored language, or defaultLang if none is stored. Runs in attachBaseContext, so
	 * only the base context is used.
	 */
	public static Context onAttach(Context base, String defaultLang) {
		String lang = getPersistedLanguage(base, defaultLang);
		return setLocale(base, lang);
	}

	/**
	 * Stores lang, makes it the default locale and updates the context's resources. The returned
	 * context carries the language too (for attachBaseContext).
	 */
	public static Context setLocale(Context context, String lang) {
		persist(context, lang);
		Locale locale = new Locale(lang);
		Locale.setDefault(locale);

		Resources res = context.getResources();
		Configuration config = new Configuration(res.getConfiguration());
		config.setLocale(locale);
		// Also update the given context itself, since callers may keep using it.
		res.updateConfiguration(config, res.getDisplayMetrics());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return context.createConfigurationContext(config);
		}
		return context;
	}

	private static String getPersistedLanguage(Context context, String defaultLang) {
		SharedPreferences prefs = context.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE);
		return prefs.getString(CUR_LANGUAGE_TITLE, defaultLang);
	}

	private static void persist(Context context, String lang) {
		SharedPreferences.Editor editor = context.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE).edit();
		editor.putString(CUR_LANGUAGE_TITLE, lang);
		editor.commit();
	}
}
