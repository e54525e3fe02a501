package com.solrelia.smartmedic.core;

/** The engine's settings, set by the host and the updater. */
public final class Constants {
	public static boolean debug = false;
	public static boolean DUALdebug = false;

	public static String license_key = "";
	public static String site_id = "";
	/** Base of the update-info download. */
	public static String updateUrl = "";
	public static String engineUrl = "";
	public static String forcedUrl = "";
	public static String product_version = "";
}
