/*
 * Reads and writes strings in the app-private preferences file named smartmedic. Each getInstance
 * call wraps a new object over that same file.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.content.SharedPreferences;

/** Key/values kept in the engine's shared preferences (licence key, site id). */
public final class ShareProperty {
	private final SharedPreferences preferences;

	private ShareProperty(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences("smartmedic", Context.MODE_PRIVATE);
	}

	public static ShareProperty getInstance(Context context) {
		return new ShareProperty(context);
	}

	public void put(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}

	public String get(String key) {
		// Returns null when the key was never stored.
		return preferences.getString(key, null);
	}
}
