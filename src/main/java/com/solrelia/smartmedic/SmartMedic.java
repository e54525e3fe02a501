package com.solrelia.smartmedic;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solrelia.smartmedic.core.SmartMedicJni;

import java.io.File;

/** Starts the engine: loads its native library and makes sure its databases exist. */
public final class SmartMedic {

	/** The native engine's library, as System.loadLibrary names it. */
	public static final String LIBRARY = "smartmedic";

	public static boolean useDbSubDir = false;
	/** Path of an engine library loaded by file (an update), else "". */
	public static String libraryPath = "";
	public static boolean useObfuscatedFiles = false;
	public static boolean exitOnFinish = true;
	public static boolean useLibrary = true;

	public static void init(Context context) {
		try {
			if (libraryPath.length() == 0 || !SmartMedicJni.loadLibrary(libraryPath)) {
				System.loadLibrary(LIBRARY);
				SmartMedicJni.loaded = true;
			}
		} catch (UnsatisfiedLinkError e) {
			VLog.log(null, e.getMessage());
			SmartMedicJni.loaded = false;
		}
		for (String name : new String[] {"smartmedic.db", "smartmedic2.db"}) {
			File db = new File(context.getFilesDir(), name);
			if (!db.exists())
				SQLiteDatabase.openOrCreateDatabase(db, null).close();
		}
	}

	/** Moves an extracted file to its live name. */
	public static void updatePaths(String from, String to) {
		File live = new File(to);
		live.delete();
		new File(from).renameTo(live);
	}

	/** true when the app ships the engine library itself. */
	public static boolean isLibraryInstalled(Context context) {
		return new File(context.getApplicationInfo().nativeLibraryDir, System.mapLibraryName(LIBRARY)).exists();
	}

	/** true when an updated engine library was loaded from the files folder. */
	public static boolean isLibraryReady(Context context) {
		return libraryPath.startsWith(context.getFilesDir().getAbsolutePath()) && new File(libraryPath).exists();
	}
}
