package com.solrelia.smartmedic;

import android.util.Log;

import com.solrelia.smartmedic.core.Constants;

/** The engine's debug log: written only while Constants.debug is on. */
public final class VLog {

	public static void d(String tag, String msg) {
		if (Constants.debug)
			Log.d(tag == null ? "SmartMedic" : tag, String.valueOf(msg));
	}

	public static void log(String tag, String msg) {
		d(tag, msg);
	}
}
