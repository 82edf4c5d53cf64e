package com.velneza.europefootball.utilss;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps a set of strings per key (the news lists store read titles this way) in their own
 * shared preferences file.
 */
public class PreferenceManager {
	private static final String PREF_FILE_NAME = "read_status";

	private SharedPreferences prefs;

	public PreferenceManager(Context context) {
		prefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Null when nothing was stored under the key. The returned set must not be changed.
	 */
	public Set<String> getStringSet(String key) {
		return prefs.getStringSet(key, null);
	}

	public void setStringSet(String key, Set<String> set) {
		prefs.edit().putStringSet(key, new HashSet<String>(set)).apply();
	}
}
