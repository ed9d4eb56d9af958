package com.welvirio.makemetallthin.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Access app preferences
 * 
 */
public class AppPreferences {

	// singleton instance of this object
	private static AppPreferences instance = null;

	// local preference instance
	private SharedPreferences prefs;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	private AppPreferences(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Return singleton instance
	 * 
	 * @param context
	 * @return
	 */
	public static AppPreferences getInstance(Context context) {
		// Only the context from the first call is used; later contexts are ignored.
		if (AppPreferences.instance == null) {
			AppPreferences.instance = new AppPreferences(context);
		}
		return AppPreferences.instance;
	}

	/**
	 * Store boolean in preferences
	 * 
	 * @param value
	 */
	public AppPreferences setBoolean(String key, boolean value) {
		// commit writes synchronously on the calling thread. The shared instance is returned so
		// calls can be chained.
		this.prefs.edit().putBoolean(key, value).commit();
		return AppPreferences.instance;
	}

	/**
	 * Pull a boolean from preferences.
	 * 
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public boolean getBoolean(String key, boolean defaultValue) {
		// Returns defaultValue when the key has never been stored.
		return this.prefs.getBoolean(key, defaultValue);
	}

}
