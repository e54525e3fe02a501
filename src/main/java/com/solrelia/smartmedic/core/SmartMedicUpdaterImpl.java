/*
 * Checks for and installs updates for an antimalware engine: a package archive, a native library
 * and the engine's signatures. checkUpdate drives the run: it fetches the remote info map, and
 * when one arrives it runs updatePackages and then updateLibrary, and it always ends with
 * updateSignatures. The remote and local info maps are cached in fields that every version query
 * and install step reads and rewrites. Outcomes reach the user through message codes sent to an
 * optional main-thread handler, and download progress goes to a static handler set through
 * setHandler. setUpdateServerUrl must run before the install steps, because they look files up
 * under the URLs it builds.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.bitdefender.antimalware.BDAVException;
import com.bitdefender.antimalware.BDAVSDK;
import com.bitdefender.antimalware.DebuggingLogInterface;
import com.bitdefender.antimalware.UpdateException;
import com.bitdefender.antimalware.Updater;
import com.bitdefender.antimalware.UpdaterProgressInterface;
import com.dalleria.quariren.crypto.MessageDecoder;
import com.dalleria.quariren.crypto.StringCodec;
import com.dalleria.quariren.crypto.StringDecoder;
import com.dalleria.quariren.crypto.TextDecoder;
import com.solrelia.smartmedic.CompressionUtil;
import com.solrelia.smartmedic.NetworkNotAvailableException;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.SmartMedicUpdater;
import com.solrelia.smartmedic.VLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Map;

public final class SmartMedicUpdaterImpl implements SmartMedicUpdater,
		UpdaterProgressInterface {
	
	private static final String unusedTag = "";
	private static final String unusedPrefix = "";
	private static final String unusedSuffix = "";
	
	/**
	 * Used for the files and cache directories, preference storage and the toasts shown by
	 * UpdateHandler.
	 */
	Context context;

	ConfigDao configDao;

	/**
	 * Gates updateSignatures only; the package and library steps ignore it.
	 */
	boolean enabled;
	
	boolean unusedFlag;
	boolean unusedFlagD;

	/**
	 * Static, so a URL set through setServerUrl or selectServer on one instance is seen by every
	 * instance. The constructor only fills it when it is still null.
	 */
	private static String baseUrl;

	SmartMedicUpdater.OnUpdateListener updateListener;

	/**
	 * Created briefly at the end of updateSignatures to read version data, then destroyed and set
	 * back to null.
	 */
	BDAVSDK engine;
	Updater updater;

	/**
	 * Cache of the server's update map. It is null until a fetch succeeds, and loadRemoteInfo
	 * replaces it on each call.
	 */
	Map remoteInfo = null;
	/**
	 * Cache of the stored update map. It is read in the constructor and updated and saved after
	 * each install step.
	 */
	Map localInfo = null;

	UpdateDao updateDao;

	AutoConnections autoConnections;
	
	String unusedValue;
	int unusedCounter = 0;
	Map unusedMap = null;
	String unusedText;

	/**
	 * Static target for download progress messages. It is shared by all instances and stays null
	 * until setHandler is called.
	 */
	static Handler progressHandler;

	/**
	 * Stays null unless the constructor ran on the main thread, so every status message is skipped
	 * for instances built off that thread.
	 */
	UpdateHandler updateHandler = null;

	public SmartMedicUpdaterImpl(Context context) {
		super();

		this.context = context;
		this.configDao = new ConfigDao();

		try {
			// A failed config load is only logged, so construction still succeeds with whatever
			// ConfigDao holds.
			configDao.load(context);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (baseUrl == null) {
			
			baseUrl = "";
		}

		// Runs before the log lines below so they show the key and site id after any stored values
		// have been restored.
		loadSettings(context);

		VLog.d("", StringDecoder.get("") + Constants.license_key);
		VLog.d("", StringCodec.get("") + Constants.site_id);

		updateDao = new UpdateDao();
		autoConnections = new AutoConnections(context);

		// default is enabled
		enabled = true;

		if (Constants.debug)
			Log.d("", StringDecoder.get(""));

		// updateDao must exist before this call, because loadLocalInfo reads through it. If the
		// read fails, localInfo stays null and the version getters will dereference null.
		loadLocalInfo();

		// A Handler created here binds to the main looper, so the toasts in UpdateHandler run on
		// the UI thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			updateHandler = new UpdateHandler();
		}
	}

	/**
	 * Turns status codes from the update steps into short toasts. Codes 7, 8, 9 and 13 show a
	 * message; codes 10, 11 and 12 are also sent but fall through with no toast.
	 */
	final class UpdateHandler extends Handler {

		@Override
		public void handleMessage(final Message msg) {

			super.handleMessage(msg);

			if (Constants.debug)
				Log.d("", TextDecoder.decodeText(""));

			if (msg.what == 7) {
				Toast.makeText(
						context,
						MessageDecoder.lookup(
								""),
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 8) {
				Toast.makeText(
						context,
				TextDecoder.decodeText(
						""),
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 9) {
				Toast.makeText(context, MessageDecoder.lookup(""),
						Toast.LENGTH_SHORT).show();
			}
			else if (msg.what == 13) {
				Toast.makeText(
						context,
						TextDecoder.decodeText(""),
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Keeps the license key and site id in step with shared preferences. A non-empty value already
	 * in Constants is saved, while an empty one is replaced by a non-empty stored value if there
	 * is one, so a key set once carries over to later runs.
	 */
	void loadSettings(Context context) {

		ShareProperty p = ShareProperty.getInstance(context);

		if (Constants.license_key.length() > 0) {
			p.put(StringDecoder.get(""),
					Constants.license_key);
		} else {
			String key = p.get(StringCodec.get(""));
			if (key != null && key.length() > 0) {
				Constants.license_key = key;
			}
		}

		if (Constants.site_id.length() > 0) {
			p.put(StringDecoder.get(""),
					Constants.site_id);
		} else {
			String key = p
					.get(StringCodec.get(""));
			if (key != null && key.length() > 0) {
				Constants.site_id = key;
			}
		}
	}

	@Override
	public void setServerUrl(String baseUrl) {
		SmartMedicUpdaterImpl.baseUrl = baseUrl;

		VLog.d(null, StringDecoder.get("")
				+ SmartMedicUpdaterImpl.baseUrl);
	}

	@Override
	public void selectServer(int server) {

		// Server values other than 1, 2 and 3 leave baseUrl unchanged.
		switch (server) {
		case 1:
			baseUrl = "";
			break;
		case 2:
			baseUrl = "";
			break;
		case 3:
			baseUrl = "";
			break;

		}

		VLog.d(null, StringCodec.get("") + baseUrl);
	}

	@Override
	public void setUpdateListener(OnUpdateListener listener) {
		updateListener = listener;
	}

	@Override
	public void checkUpdate() throws NetworkNotAvailableException {
		if (Constants.debug)
			Log.d("", StringDecoder.get(""));

		// Progress value 1 marks the start of a check before any network work.
		if (updateListener != null) {
			updateListener.onProgress("",
					1);
		}

		// Always refetches, so a check never relies on a remote map cached by an earlier query.
		loadRemoteInfo();

		// The package and library steps read remoteInfo without null checks, so they run only when
		// a fetch succeeded. Their boolean results are not examined here.
		if (remoteInfo != null) {
			updatePackages();
			updateLibrary();
		}
		// Runs even when the fetch failed, because it downloads from baseUrl on its own rather
		// than from remoteInfo.
		updateSignatures();

		if (updateListener != null) {
			updateListener.onMessage(Util.getSignature());
		}
	}

	@Override
	public boolean isNetworkAvailable() {
		if (Constants.debug)
			Log.d("", StringDecoder.get(""));
		return autoConnections.isNetworkAvailable();
	}

	@Override
	public void setUpdateServerUrl(String serverUrl) {

		// Appends the suffix only when it is missing, so calling this twice with the same URL does
		// not double it.
		if (!serverUrl.endsWith("")) {
			serverUrl = serverUrl + "";
		}

		// These three URLs feed the install steps: updatePackages searches engineUrl, and
		// updateLibrary searches forcedUrl.
		Constants.updateUrl = serverUrl
				+ StringCodec.get("");
		Constants.engineUrl = serverUrl
				+ StringDecoder.get("");
		Constants.forcedUrl = serverUrl
				+ StringCodec.get("");

	}

	@Override
	public void setAutoEnabled(boolean enabled) {
		if (Constants.debug)
			Log.d("", StringCodec.get(""));
		autoConnections.setAutoEnabled(enabled);
	}

	@Override
	public String getLocalVersion() {
		// localInfo is reread from storage only in debug builds. Otherwise the cached map is
		// returned, as loaded in the constructor or updated by the install steps.
		if (Constants.debug) {
			Log.d("", StringDecoder
					.get(""));

			localInfo = updateDao.readUpdateMap(context);

			if (Constants.debug) {
				Log.d("", StringCodec
						.get("") + localInfo.get(StringDecoder.get("")));
			}
		}

		// Also called by updatePackages and updateLibrary after they save new values, which
		// refreshes the cache in debug builds.
		return (String) localInfo.get(StringCodec.get(""));
	}

	@Override
	public String getPackageName() {

		if (Constants.debug) {
			Log.d("", StringDecoder
					.get(""));

			localInfo = updateDao.readUpdateMap(context);

			Log.d("", StringCodec
					.get("") + localInfo.get(StringDecoder.get("")));
		}
		

		return (String) localInfo.get(StringCodec.get(""));
	}

	@Override
	public String getServerVersion() {

		if (Constants.debug) {
			Log.d("", StringDecoder
					.get(""));

			localInfo = updateDao.readUpdateMap(context);

			Log.d("", StringCodec
					.get("") + localInfo.get(StringDecoder.get("")));
		}
		return (String) localInfo.get(StringCodec.get(""));
	}

	/**
	 * Unlike the other getters, this one never rereads localInfo, even in debug builds.
	 */
	@Override
	public String getFilePath() {
		if (Constants.debug) {
			Log.d("", StringDecoder
					.get(""));
			Log.d("", StringCodec
					.get("") + localInfo.get(StringDecoder.get("")));
		}

		return (String) localInfo.get(StringCodec.get(""));
	}

	@Override
	public String getDownloadUrl() throws NetworkNotAvailableException {

		if (Constants.debug) {
			Log.d("", StringDecoder
					.get(""));

			// In non-debug builds this getter skips ensureRemoteInfo and reads remoteInfo
			// directly, so it relies on a caller such as isInstalled having already loaded it.
			ensureRemoteInfo();

			Log.d("", StringCodec
					.get("") + remoteInfo.get(StringDecoder.get("")));
		}

		return (String) remoteInfo.get(StringCodec.get(""));
	}

	@Override
	public String getUpdateMessage() throws NetworkNotAvailableException {
		
		
		if (Constants.debug) {
			Log.d("", StringDecoder
					.get(""));
		}

		// Called in every build, so this getter can throw when no connection is available.
		ensureRemoteInfo();

		if (Constants.debug) {
			Log.d("", StringCodec
					.get("") + remoteInfo.get(StringDecoder.get("")));
		}
	
		return (String) remoteInfo.get(StringCodec.get(""));
	}

	/**
	 * Fails fast when no network is connected, and fetches remote info only if none is cached.
	 * Callers that need fresh data call loadRemoteInfo instead.
	 */
	void ensureRemoteInfo() throws NetworkNotAvailableException {
		if (Constants.debug)
			Log.d("", StringDecoder.get(""));
		if (!autoConnections.isAnyConnected()) {
			throw new NetworkNotAvailableException(
					StringCodec.get(""));
		}

		if (remoteInfo == null)
			loadRemoteInfo();
	}

	private void loadRemoteInfo() {
		if (Constants.debug) {
			Log.d("", StringDecoder
					.get(""));
		}

		try {
			// fetch may return null. Exceptions are only logged, so after a failure remoteInfo
			// keeps whatever value it had before.
			remoteInfo = updateDao.fetch(context);
			if (remoteInfo != null) {
				if (Constants.debug)
					Log.d("", StringCodec
							.get("") + remoteInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void loadLocalInfo() {
		if (Constants.debug) {
			Log.d("", StringCodec
					.get(""));
		}

		try {
			localInfo = updateDao.readUpdateMap(context);
			if (Constants.debug) {
				Log.d("", StringDecoder
						.get("") + localInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Static progress hook that posts percent, bytes downloaded and total in a Bundle carried in
	 * msg.obj, not through msg.what. total must be nonzero. The cast to long keeps downloaded*100
	 * from overflowing int: for example, downloaded 512 and total 2048 give 51200/2048 = 25.
	 */
	public static void reportProgress(String url, int downloaded, int total) {

		int progress = (int) (((long) downloaded * 100) / (long) total);

		Message msg = new Message();
		Bundle data = new Bundle();
		data.putInt(StringDecoder.get(""), progress);
		data.putInt(StringCodec.get(""), downloaded);
		data.putInt(StringDecoder.get(""), total);
		msg.obj = data;

		if (progressHandler != null) {
			progressHandler.sendMessage(msg);
		} else {
			VLog.d("", StringCodec.get(""));
		}
	}

	@Override
	public void downloadingFile(String url, int downloaded, int total) {
		int progress = (int) (((long) downloaded * 100) / (long) total);

		Message msg = new Message();
		Bundle data = new Bundle();
		data.putInt(StringCodec.get(""), progress);
		msg.obj = data;

		if (progressHandler != null) {
			progressHandler.sendMessage(msg);
		}
	}

	@Override
	public boolean isInstalled() throws NetworkNotAvailableException {

		if (Constants.debug) {
			Log.d("", StringDecoder
					.get(""));
		}

		// Always refetches before comparing, so the later call to getDownloadUrl reads this fresh
		// map even in non-debug builds.
		loadRemoteInfo();

		if (remoteInfo != null) {
			// An empty remote map counts as nothing to install. It shows code 13 when the current
			// key matches the looked-up value and code 12 otherwise; both return true.
			if (remoteInfo.isEmpty()
					&& Util.getCurrentKey().equals(StringCodec.get("")) == true) {
				if (updateHandler != null)
					updateHandler.sendEmptyMessage(13);
				return true;
			} else if (remoteInfo.isEmpty()) {
				if (updateHandler != null)
					updateHandler.sendEmptyMessage(12);
				return true;
			}

			String localVersion;
			String serverVersion;

			try {
				serverVersion = getDownloadUrl();
				localVersion = getLocalVersion();

				if (Constants.debug) {
					Log.d("", StringDecoder
							.get("") + serverVersion);
					Log.d("", StringCodec
							.get("") + localVersion);
				}

			} catch (NetworkNotAvailableException e) {
				e.printStackTrace();
				// The original exception is logged and a new one is thrown, so callers do not get
				// the underlying cause.
				throw new NetworkNotAvailableException(
						"");
			}

			// Identical strings short-circuit without any parsing. Otherwise, one server value
			// that matches the looked-up string also counts as installed.
			if (serverVersion.equals(localVersion) == true) {
				if (Constants.debug) {
					Log.d("", StringDecoder.get(""));
				}
				return true;
			}

			if (Constants.debug) {
				Log.d("", StringCodec.get(""));
			}

			if (serverVersion.equals(StringDecoder.get(""))) {
				return true;
			}

			try {
				// Strips the looked-up pattern from both strings and compares them as integers.
				// For example, remainders 12 and 10 give 12 <= 10, which is false, so the method
				// reports not installed. A null local version hits the NullPointerException catch
				// and counts as installed; a remainder that is not a number throws
				// NumberFormatException, which is not caught here.
				String v = serverVersion.replaceAll(
						StringCodec.get(""),
						"");
				String v2 = localVersion.replaceAll(
						StringDecoder.get(""),
						"");

				if (Constants.debug) {
					Log.d("", StringCodec
							.get("") + v);
					Log.d("", StringDecoder.get("") + v2);
				}

				return Integer.parseInt(v) <= Integer.parseInt(v2);
			} catch (NullPointerException e) {
				return true;
			}

		} else {
			if (updateHandler != null)
				updateHandler.sendEmptyMessage(12);
			return true;
		}

	}

	@Override
	public boolean isUpToDate() throws NetworkNotAvailableException {
		if (Constants.debug)
			Log.d("", StringDecoder.get(""));

		loadRemoteInfo();

		if (remoteInfo != null) {
			if (remoteInfo.isEmpty()
					&& Util.getCurrentKey().equals(StringCodec.get("")) == true) {
				if (updateHandler != null)
					updateHandler.sendEmptyMessage(13);
				return true;
			} else if (remoteInfo.isEmpty()) {
				if (updateHandler != null)
					updateHandler.sendEmptyMessage(12);
				return true;
			}

			String localVersion;
			String serverVersion;

			if (Constants.debug) {
				Log.d("", StringDecoder
						.get("") + localInfo);
				Log.d("", StringCodec
						.get("") + remoteInfo);
			}

			try {
				serverVersion = getUpdateMessage();
				localVersion = getFilePath();

				if (Constants.debug) {
					Log.d("", StringDecoder
							.get("") + serverVersion);
					Log.d("", StringCodec
							.get("") + localVersion);
				}
			} catch (NetworkNotAvailableException e) {
				e.printStackTrace();
				throw new NetworkNotAvailableException(
						"");
			}

			if (serverVersion.equals(localVersion) == true) {
				if (Constants.debug) {
					Log.d("", StringDecoder.get(""));
				}

				return true;
			}

			if (Constants.debug) {
				Log.d("", StringCodec.get(""));
			}

			if (serverVersion.equals(StringDecoder.get(""))) {
				return true;
			}


			try {
				String v = serverVersion.replaceAll(
						StringCodec.get(""),
						"");
				String v2 = localVersion.replaceAll(
						StringDecoder.get(""),
						"");

				if (Constants.debug) {
					Log.d("", StringCodec
							.get("") + v);
					Log.d("", StringDecoder.get("") + v2);
				}

				return Integer.parseInt(v) <= Integer.parseInt(v2);
			} catch (NullPointerException e) {
				return true;
			}
		} else {
			if (updateHandler != null)
				updateHandler.sendEmptyMessage(12);
			return true;
		}

	}

	@Override
	public boolean updatePackages() throws NetworkNotAvailableException {

		if (Constants.debug) {
			Log.d("", StringDecoder
					.get(""));
			Log.d("", StringCodec
					.get("") + Util.getCurrentVersion());
		}

		String package_version = (String) remoteInfo
				.get(StringDecoder.get(""));
		String license_key = (String) remoteInfo
				.get(StringCodec.get(""));
		String max_supported_version = (String) remoteInfo
				.get(StringDecoder.get(""));
		String min_supported_version = (String) remoteInfo
				.get(StringCodec.get(""));

		if (Constants.debug) {
			Log.d("", StringDecoder
					.get("") + package_version);
			Log.d("", StringCodec
					.get("") + license_key);
			Log.d("", StringDecoder
					.get("") + max_supported_version);
			Log.d("", StringCodec
					.get("") + min_supported_version);
		}

		// The license check comes first, so a mismatched key stops the step before any version
		// parsing.
		if (license_key.equals(Constants.license_key) == false) {

			VLog.d(null, StringCodec.get("") + updateHandler);

			if (updateHandler != null)
				updateHandler.sendEmptyMessage(9);
			return true;
		}

		// Code 7 when the app's current version is above the server's maximum, for example a
		// maximum of 20 with a current version of 21. Code 8 below is for the opposite case, when
		// the current version is below the minimum.
		if (Integer.parseInt(max_supported_version) < Integer
				.parseInt(Util.getCurrentVersion())) {
			if (updateHandler != null)
				updateHandler.sendEmptyMessage(7);
			return true;
		}

		if (Integer.parseInt(min_supported_version) > Integer
				.parseInt(Util.getCurrentVersion())) {
			if (updateHandler != null)
				updateHandler.sendEmptyMessage(8);
			return true;
		}

		File datFile = null;
		boolean existingObf = false;

		// With the SmartMedic file-mode flag set, one file name pair is tried first. If it is
		// found, existingObf is true. If not, a stale file in the files directory is deleted, the
		// other pair is searched, and existingObf is false, which later triggers
		// SmartMedic.updatePaths.
		if (SmartMedic.useObfuscatedFiles) {

			datFile = Util.findFile(context, Constants.engineUrl,
					package_version + StringDecoder
							.get(""),
					package_version + StringCodec.get(""));

			if (datFile != null) {
				existingObf = true;
			} else {
				File f = new File(context.getFilesDir().getAbsolutePath()
						+ "" + package_version + StringDecoder.get(""));

				if (f.exists()) {
					f.delete();
				}

				datFile = Util.findFile(context, Constants.engineUrl,
						package_version + StringCodec.get(""),
						package_version + StringDecoder.get(""));

				existingObf = false;
			}

		} else {
			datFile = Util.findFile(context, Constants.engineUrl,
					package_version + StringCodec.get(""),
					package_version + StringDecoder.get(""));
			existingObf = true;
		}

		if (datFile != null) {
			CompressionUtil compressionUtil = new CompressionUtil();

			if (Constants.debug) {
				Log.d("", StringCodec
						.get("") + datFile.getAbsolutePath());
			}

			File dat = new File(datFile.getAbsolutePath());

			try {
				// The archive is deleted only after a successful unpack. A failed unpack returns
				// true and leaves the file in place.
				compressionUtil.decompressFile(dat);
			} catch (IOException e1) {
				e1.printStackTrace();
				return true;
			}

			dat.delete();

			if (existingObf == false) {
				SmartMedic
						.updatePaths(
								context.getFilesDir().getAbsolutePath()
										+ StringDecoder.get(""),
								context.getFilesDir().getAbsolutePath()
										+ StringCodec.get(""));
			}

			try {
				// The new version values are saved only after the main archive unpacked, so stored
				// versions never run ahead of installed files.
				localInfo.put(StringDecoder.get(""),
						package_version);
				localInfo
						.put(StringCodec.get(""), max_supported_version);
				localInfo
						.put(StringDecoder.get(""), min_supported_version);

				Util.saveMap(context, StringCodec.get(""), localInfo);

				getLocalVersion();

				configDao.put(context, StringDecoder.get(""),
						Util.getSignature());

				File extraFile = null;

				// A second, optional archive follows the same lookup rules. If it is absent the
				// step still succeeds, and an unpack failure is only logged.
				if (SmartMedic.useObfuscatedFiles) {

					if (existingObf == true) {
						extraFile = Util
								.findFile(
										context,
										Constants.engineUrl,
										package_version
												+ StringCodec
														.get(""),
										package_version
												+ StringDecoder.get(""));
					}

					if (extraFile == null) {
						extraFile = Util
								.findFile(
										context,
										Constants.engineUrl,
										package_version
												+ StringCodec
														.get(""),
										package_version
												+ StringDecoder.get(""));
					}

				} else {
					extraFile = Util.findFile(context, Constants.engineUrl,
							package_version + StringCodec.get(""),
							package_version + StringDecoder.get(""));
				}

				if (extraFile != null) {
					try {
						compressionUtil.decompressFile(extraFile);
					} catch (IOException e) {
						e.printStackTrace();
					}

					extraFile.delete();

					if (existingObf == false) {
						SmartMedic
								.updatePaths(
										context.getFilesDir()
												.getAbsolutePath()
												+ StringCodec
														.get(""),
										context.getFilesDir()
												.getAbsolutePath()
												+ StringDecoder
														.get(""));
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			// Code 10 means no package archive was found under engineUrl.
			if (updateHandler != null)
				updateHandler.sendEmptyMessage(10);
			return true;
		}

		return false;
	}

	@Override
	public boolean updateLibrary() throws NetworkNotAvailableException {
		if (Constants.debug) {
			Log.d("", StringDecoder
					.get(""));
		}

		// end holds an extra suffix in file names that is chosen by CPU ABI. It stays empty when
		// the ABI does not match.
		String end = "";

		if (Build.CPU_ABI.contains(StringCodec.get(""))) {
			end = StringDecoder.get("");
		}

		String prefix = context.getFilesDir().getAbsolutePath()
				+ "";

		// The previous version is read before localInfo is overwritten below, so the library file
		// named after it can be deleted at the end.
		String localPackageVersion = (String) localInfo
				.get(StringCodec.get(""));
		String package_version = (String) remoteInfo
				.get(StringDecoder.get(""));
		String license_key = (String) remoteInfo
				.get(StringCodec.get(""));
		String max_supported_version = (String) remoteInfo
				.get(StringDecoder.get(""));
		String min_supported_version = (String) remoteInfo
				.get(StringCodec.get(""));

		if (Constants.debug) {
			Log.d("", StringDecoder
					.get("") + localPackageVersion);
			Log.d("", StringCodec
					.get("") + package_version);
			Log.d("", StringDecoder
					.get("") + license_key);
			Log.d("", StringCodec
					.get("") + max_supported_version);
			Log.d("", StringDecoder
					.get("") + min_supported_version);
			Log.d("", StringCodec
					.get("") + Util.getCurrentVersion());
		}

		if (license_key.equals(Constants.license_key) == false) {
			if (updateHandler != null)
				updateHandler.sendEmptyMessage(9);
			return true;
		}

		if (Integer.parseInt(max_supported_version) < Integer
				.parseInt(Util.getCurrentVersion())) {
			if (updateHandler != null)
				updateHandler.sendEmptyMessage(7);
			return true;
		}

		if (Integer.parseInt(min_supported_version) > Integer
				.parseInt(Util.getCurrentVersion())) {
			if (updateHandler != null)
				updateHandler.sendEmptyMessage(8);
			return true;
		}

		// Assigned only in the branch where the forced archive is found. The other branch returns,
		// so later use of this variable is always initialized.
		CompressionUtil compressionUtil;

		File forcedFile = Util.findFile(context, Constants.forcedUrl,
				package_version + StringDecoder.get("") + end
						+ StringCodec.get(""),
				package_version + StringDecoder.get(""));

		if (forcedFile != null) {
			compressionUtil = new CompressionUtil();

			if (Constants.debug) {
				Log.d("", StringCodec
						.get("") + forcedFile.getAbsolutePath());
			}

			File extdat = new File(forcedFile.getAbsolutePath());

			try {
				compressionUtil.decompressFile(extdat);
			} catch (IOException e1) {
				e1.printStackTrace();
				return true;
			}

			extdat.delete();

		} else {
			// Code 11 means no library archive was found under forcedUrl.
			if (updateHandler != null)
				updateHandler.sendEmptyMessage(11);
			return true;
		}

		File destination = new File(prefix + StringDecoder.get("")
				+ end + StringCodec.get(""));

		if (Constants.debug) {
			Log.d("", StringDecoder
					.get("") + destination.getAbsolutePath());
		}

		try {
			configDao
					.put(context, StringCodec.get(""),
							Util.getSignature());

			if (Constants.debug) {
				Log.d("", StringDecoder
						.get("") + getLocalVersion());
			}

			File temp = new File(prefix + StringCodec
					.get("") + package_version + StringDecoder.get(""));

			if (Constants.debug) {
				Log.d("", StringCodec
						.get("") + destination.getAbsolutePath());
				Log.d("", StringDecoder
						.get("") + temp.getAbsolutePath());
				Log.d("", StringCodec
						.get("") + destination.getAbsolutePath());
				Log.d("", StringDecoder
						.get("") + temp.getAbsolutePath());
			}

			// Moves the unpacked library to a file name that includes the new package version. The
			// rename result is not checked, and loadLibrary below loads from the new name.
			destination.renameTo(temp);

			localInfo.put(StringCodec.get(""), package_version);
			localInfo.put(StringDecoder.get(""), max_supported_version);
			localInfo.put(StringCodec.get(""), min_supported_version);
			Util.saveMap(context, StringDecoder.get(""), localInfo);

			configDao.put(context, StringCodec.get(""), getLocalVersion());

			if (Constants.debug) {
				Log.d("", StringDecoder
						.get("") + temp.getAbsolutePath());
			}

			// The new library is loaded before the old version's file is deleted, so a library
			// stays on disk throughout the step.
			SmartMedicJni.loadLibrary(temp.getAbsolutePath());

			File keyFile = Util.findFile(context, Constants.forcedUrl,
					package_version + StringCodec.get("") + end
							+ StringDecoder.get(""),
					package_version + StringCodec.get(""));
			// An optional key archive that is unpacked after the library loads. If it is missing
			// or fails to unpack, the step still returns false.
			if (keyFile != null) {
				try {
					compressionUtil.decompressFile(keyFile);
				} catch (IOException e) {
					e.printStackTrace();
				}

				keyFile.delete();
			}

			if (Constants.debug) {
				Log.d("", StringDecoder
						.get("") + localPackageVersion);
				Log.d("", StringCodec
						.get("") + package_version);
			}

			File oldFile = new File(prefix + StringDecoder
					.get("") + localPackageVersion + StringCodec.get(""));

			if (oldFile.exists()) {
				oldFile.delete();
			}

			return false;
		} catch (NetworkNotAvailableException e) {
			e.printStackTrace();
			throw new NetworkNotAvailableException(
					"");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	@Override
	public boolean updateSignatures() {
		if (!enabled)
			return false;

		// a marker left by an out-of-memory download skips the engine update
		{
			FileInputStream fis = null;
			ObjectInputStream ois = null;
			BufferedInputStream bis = null;

			try {
				String path = context.getFilesDir().getAbsolutePath()
						+ "";

				new File(path).mkdirs();

				String fn = path + StringCodec.get("");

				if (new File(fn).exists()) {

					fis = new FileInputStream(fn);
					bis = new BufferedInputStream(fis);
					ois = new ObjectInputStream(bis);

					Object o;
					o = ois.readObject();

					// The marker file must hold a serialized object whose string equals the
					// looked-up value. Read errors and other content are logged and ignored, and
					// the download goes ahead.
					boolean markerFound = StringDecoder.get("")
							.equals(o.toString());

					if (markerFound == true) {

						return false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {

					if (fis != null) {
						fis.close();
					}

					if (bis != null) {
						bis.close();
					}

					if (ois != null) {
						ois.close();
					}
				} catch (Exception ex) {
					ex.getMessage();
				}
			}
		}

		String prefix = context.getApplicationContext().getFilesDir().getPath()
				+ StringCodec
						.get("");

		String destination = context.getApplicationContext().getCacheDir()
				.getAbsolutePath();

		Util.createDirectory(prefix + StringDecoder.get(""));

		String postfix = "";

		// The ABI check picks which server path suffix to download from.
		if (Build.CPU_ABI.contains(StringCodec.get(""))) {
			postfix = StringDecoder.get("");
		} else {
			postfix = StringCodec
					.get("");
		}

		VLog.d(null, StringDecoder.get("") + baseUrl
				+ postfix);

		updater = new Updater();

		// Level 3 debug output from the Updater is sent to VLog only when DUALdebug is set.
		if (Constants.DUALdebug) {
			updater.setDebugLevel(3);
			updater
					.setDebugListener(new DebuggingLogInterface() {

						public void addLog(String logLine) {
							VLog
									.d(
											StringCodec.get(""),
											logLine);
						}

					});
		}

		// The signatures go into the prefix directory created above, while the cache directory
		// serves as the Updater's temp path.
		updater.setPath(prefix);

		updater.setProgressListener(this);

		try {
			// An invalid URL ends the step before any download starts.
			updater.setURL(baseUrl + postfix, null);
		} catch (UpdateException e1) {
			e1.printStackTrace();
			return false;
		}

		updater.setTempPath(destination);

		try {
			updater.execute();
		} catch (UpdateException e) {
			e.printStackTrace();
			return false;
		} catch (java.lang.OutOfMemoryError error) {
			FileOutputStream fos = null;
			BufferedOutputStream bos = null;
			ObjectOutputStream oos = null;

			// remember the failed download for the next run
			try {
				String path = context.getFilesDir().getAbsolutePath()
						+ "";

				new File(path).mkdirs();

				String fn = path + StringCodec.get("");

				File f = new File(fn);

				if (f.exists() == false) {
					f.createNewFile();
				}

				fos = new FileOutputStream(fn);
				bos = new BufferedOutputStream(fos);

				oos = new ObjectOutputStream(bos);

				oos.writeObject(StringDecoder.get(""));
				oos.flush();

			} catch (IOException ex) {
			} finally {

				try {

					if (oos != null) {
						oos.close();
					}
					if (bos != null) {
						bos.close();
					}
					if (fos != null) {
						fos.close();
					}
				} catch (IOException ex) {

					ex.printStackTrace();
				}
			}

			return false;
		}

		try {
			// The engine is opened on the new signatures just to read its version and GMT update
			// time. It is then destroyed, so no engine instance outlives the call.
			engine = Util.createSdk(prefix, destination);
			localInfo.put(StringCodec.get(""),
					engine.getEngineVersion());

			SimpleDateFormat f = new SimpleDateFormat(StringDecoder.get(""));

			String r = f.format(engine.getEngineUpdateTimeGMT());
			localInfo
					.put(StringCodec.get(""), r);

			if (Constants.debug) {
				Log.d("", StringDecoder
						.get("") + localInfo.get(StringCodec.get("")));
				Log.d("", StringDecoder
						.get("") + r);
			}

			engine.destroy();
			engine = null;

			Util.saveMap(context, StringCodec.get(""), localInfo);

			return true;
		} catch (BDAVException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean isConnected() {
		if (Constants.debug)
			Log.d("", StringCodec.get(""));

		// Checks for any connection at all, the same test ensureRemoteInfo uses before fetching.
		return autoConnections.isAnyConnected();
	}

	@Override
	public SmartMedicUpdater.OnUpdateListener getUpdateListener() {
		return updateListener;
	}

	@Override
	public void connectWifi(boolean connect) {
		if (Constants.debug) {
			Log.d("", StringCodec
					.get(""));
		}

		try {
			// Errors from the Wi-Fi toggle are logged and not passed on to the caller.
			autoConnections.connectWifi(connect);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public void setHandler(Handler handler) {
		// Stored in a static field, so the last handler set by any instance receives progress from
		// all of them.
		progressHandler = handler;
	}

}
