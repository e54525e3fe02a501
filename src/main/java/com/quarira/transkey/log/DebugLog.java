/*
 * Static wrappers over android.util.Log that write only while Global.debug is true. A null message
 * is passed on as an empty string, and the tag is passed through unchanged.
 */
package com.quarira.transkey.log;

import android.util.Log;

import com.quarira.transkey.Global;

public class DebugLog {

	private static final DebugLog instance = new DebugLog();

	public static void error(String tag, String message) {
		if (Global.debug)
			Log.e(tag, nonNull(message));
	}

	public static void info(String tag, String message) {
		if (Global.debug)
			Log.i(tag, nonNull(message));
		
	}

	public static void warn(String tag, String message) {
		if (Global.debug)
			Log.w(tag, nonNull(message));
	}

	public static void verbose(String tag, String message) {
		if (Global.debug)
			Log.v(tag, nonNull(message));
	}

	public static void debug(String tag, String message) {
		if (Global.debug)
			Log.d(tag, nonNull(message));
	}
	
	private static String nonNull(String str) {
		return str == null ? "" : str;
	}

}
