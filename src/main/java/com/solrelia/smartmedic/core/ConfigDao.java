package com.solrelia.smartmedic.core;

import android.content.Context;

import java.util.Map;

/** The engine's configuration key/values, kept as a map file by Util. */
public final class ConfigDao {
	static final String NAME = "config";
	Map values;

	public void load(Context context) throws Exception {
		values = Util.loadMap(context, NAME);
	}

	public void put(Context context, String key, String value) throws Exception {
		if (values == null)
			load(context);
		values.put(key, value);
		Util.saveMap(context, NAME, values);
	}
}
