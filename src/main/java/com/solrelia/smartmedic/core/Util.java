package com.solrelia.smartmedic.core;

import android.content.Context;

import com.bitdefender.antimalware.BDAVException;
import com.bitdefender.antimalware.BDAVSDK;
import com.solrelia.smartmedic.NetworkNotAvailableException;
import com.solrelia.smartmedic.VLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/** Helpers of the engine: the second engine, downloads, map files and version stamps. */
public final class Util {
	/** This engine's version, compared with the update server's supported window. */
	static final int VERSION = 1;

	/** What ended the last scan phase that the native engine did not run. */
	public static String summary() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/** The second engine, loaded with the signature list of dbDir. */
	public static BDAVSDK createSdk(String dbDir, String tmpDir) throws BDAVException {
		BDAVSDK sdk = new BDAVSDK();
		sdk.initialize(dbDir, tmpDir);
		return sdk;
	}

	public static boolean exists(String path) {
		return new File(path).exists();
	}

	public static void createDirectory(String path) {
		new File(path).mkdirs();
	}

	/** Base name of the update-info file and of its local map. */
	public static String getUpdateBaseName() {
		return "update";
	}

	/** Downloads baseUrl + remoteName into the files folder as localName; null when that fails. */
	public static File downloadFile(Context context, String baseUrl, String remoteName, String localName) {
		try {
			return download(context, baseUrl, remoteName, localName);
		} catch (IOException e) {
			VLog.d(null, e.toString());
			return null;
		}
	}

	/** The same download; null when the server has no such file, an exception when it can't be reached. */
	public static File findFile(Context context, String baseUrl, String remoteName, String localName)
			throws NetworkNotAvailableException {
		try {
			return download(context, baseUrl, remoteName, localName);
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			throw new NetworkNotAvailableException(e.toString());
		}
	}

	static File download(Context context, String baseUrl, String remoteName, String localName) throws IOException {
		String url = baseUrl + remoteName;
		File local = new File(context.getFilesDir(), localName);
		URLConnection connection = new URL(url).openConnection();
		int total = connection.getContentLength();
		int done = 0;
		try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(local)) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
				done += n;
				if (total > 0)
					SmartMedicUpdaterImpl.reportProgress(url, done, total);
			}
		} catch (IOException e) {
			local.delete();
			throw e;
		}
		return local;
	}

	static File mapFile(Context context, String name) {
		return new File(context.getFilesDir(), name + ".properties");
	}

	/** The key/values kept under name; empty when there are none. */
	public static Map loadMap(Context context, String name) {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(mapFile(context, name))) {
			properties.load(in);
		} catch (IOException e) {
			VLog.d(null, e.toString());
		}
		return new HashMap(properties);
	}

	public static void saveMap(Context context, String name, Map map) {
		Properties properties = new Properties();
		for (Object key : map.keySet()) {
			if (key != null && map.get(key) != null)
				properties.setProperty(key.toString(), map.get(key).toString());
		}
		try (OutputStream out = new FileOutputStream(mapFile(context, name))) {
			properties.store(out, null);
		} catch (IOException e) {
			VLog.d(null, e.toString());
		}
	}

	/** Stamp of a database update: its time. */
	public static String getSignature() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
	}

	public static String getCurrentKey() {
		return Constants.license_key;
	}

	public static String getCurrentVersion() {
		return String.valueOf(VERSION);
	}

	/** The licence state that the scan screens check after an update. */
	public static String getState() {
		return getCurrentKey();
	}

	/** true when the engine is loaded and its database is in place. */
	public static boolean checkEnvironment(Context context, boolean startEngine) {
		return SmartMedicJni.loaded && new File(context.getFilesDir(), "smartmedic.db").exists();
	}
}
