/*
 * Checks installed apps in two stages: a native engine (SmartMedicJni) gives a verdict first, and
 * when that verdict is clean the BDAV SDK scans the package's APK file as a second check. Full
 * scans are driven by the native side, which reports progress through the Callback built in the
 * constructor; CB_END waits for the worker thread slots to drain, then ends the scan. A separate
 * permission-scoring pass walks candidate packages, sums per-permission weights from AppDao and
 * blocks on the shared lock while paused. The enabled flag, the lazily created sdk and the
 * packageSourcePaths map are state shared by these scanning paths.
 */
package com.solrelia.smartmedic.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bitdefender.antimalware.BDAVException;
import com.bitdefender.antimalware.BDAVSDK;
import com.bitdefender.antimalware.BDAVScanner;
import com.bitdefender.antimalware.Updater;
import com.dalleria.quariren.crypto.Delimiters;
import com.dalleria.quariren.crypto.StringLookup;
import com.dalleria.quariren.crypto.StringTableC;
import com.solrelia.smartmedic.OnScanListener;
import com.solrelia.smartmedic.SmartMedicScanner;
import com.solrelia.smartmedic.VLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SmartMedicScannerImpl implements SmartMedicScanner {

	/**
	 * Size of the scanThreads slot array; dispatchScan and allThreadsDone iterate over exactly
	 * this many slots.
	 */
	public static final int MAX_SCAN_THREADS = 100;

	AppDao appDao;

	/**
	 * Set by cancelScan; scanPackages checks it before each package and stops once it is true.
	 */
	boolean cancelled;

	int counter;

	int errorCount;

	String currentFile;
	
	String scanScope = "";

	/**
	 * When false, loadSecondEngine and startDualScan create no sdk, and the per-package scan
	 * methods return the native verdict alone.
	 */
	boolean enabled;

	/**
	 * The value 1 makes the callback and scanPackageChecked skip the BDAV scan for system
	 * packages; any other value scans every package.
	 */
	int filterMode = 0;

	/**
	 * Monitor for pausing: scanPackages waits on it while paused and setPaused notifies it on
	 * resume.
	 */
	Object lock = new Object();
	
	/**
	 * True only after startDualScan and false after startScan; CB_FILE_END runs the BDAV scan only
	 * while it is true.
	 */
	boolean fileScanEnabled = false;
	
	Updater updater;

	PackageManager packageManager;

	/**
	 * Maps package name to APK sourceDir; it is the only source of the file path that the callback
	 * hands to BDAV.
	 */
	Map packageSourcePaths = null;

	int pendingCount;

	/**
	 * Read by pause, resume, cancel and CB_END handling; set to null when a phase ends.
	 */
	String scanPhase;

	boolean paused;

	int phase = 1;

	final int reserved = 2;

	/**
	 * Two-element buffer passed as rootInfo to scanNative by checkRootAndScan and the one-argument
	 * checkRoot.
	 */
	String[] results = new String[2];

	boolean running;

	/**
	 * Worker slots; allThreadsDone treats a null slot as idle.
	 */
	BDScanThread[] scanThreads = new BDScanThread[MAX_SCAN_THREADS];

	long startTime;

	/**
	 * Null until loadSecondEngine or startDualScan creates it; finishScan and a successful
	 * destroySecondEngine set it back to null.
	 */
	BDAVSDK sdk = null;
	
	OnScanListener scanListener;

	SmartMedicJni jni;

	Context context;

	int totalFiles;

	public SmartMedicScannerImpl(Context context) {
		if (Constants.debug)
			Log.d("", StringLookup.get(""));
		this.context = context;

		running = false;
		paused = false;
		cancelled = false;

		appDao = new AppDao();

		enabled = true;

		packageSourcePaths = new HashMap();

		PackageManager pm = this.context.getApplicationContext().getPackageManager();
		this.packageManager = this.context.getApplicationContext().getPackageManager();
		// A failure while listing installed apps is swallowed, leaving the map empty or partial,
		// and later lookups of missing names return null.
		try {
			List<ApplicationInfo> apps = pm.getInstalledApplications(0);
			for (final ApplicationInfo i : apps) {
				packageSourcePaths.put(i.packageName, i.sourceDir);
			}
		} catch (final Exception e) {
		}

		// CB_START carries the total count as decimal text, CB_FILE_START the package name, and
		// CB_FILE_END the native verdict, with empty text meaning clean.
		jni = new SmartMedicJni(this.context.getApplicationContext(), new SmartMedicJni.Callback() {
			@Override
			public void onStatus(final int id, final String data) {
				if (data != null) {
					if (id == SmartMedicJni.CB_START) {
						// Integer.parseInt throws on text that is not a decimal integer, so
						// CB_START must carry digits only.
						totalFiles = Integer.parseInt(data);
						if (scanListener != null)
							scanListener.onScanStarted("", totalFiles);
					} else if (id == SmartMedicJni.CB_FILE_START) {
						// Kept because CB_FILE_END carries only the verdict, not the package it
						// belongs to.
						currentFile = data;
					} else if (id == SmartMedicJni.CB_FILE_END) {
						if (data.length() > 0) { // ★★★★★ AV 악성판정
							if (scanListener != null)
								scanListener.onPackageDetected(currentFile, data);

						} else { // 문제없음 -> BDAV 엔진 검사

							// 설치된 앱만 검사
							String result = "";
							// In native-only mode a clean package is reported with an empty
							// verdict and no second scan.
							if(fileScanEnabled) {
								// A package absent from the map gets no onPackageDetected call at
								// all for a clean native verdict.
								String path = (String) packageSourcePaths.get(currentFile);
								if (path != null) {
									// Loads the engine on first need; if loading fails, sdk stays
									// null and the package is reported clean.
									if (sdk == null) {
										loadSecondEngine();
									}

									if (Constants.debug)
										Log.d("",
												StringLookup.get("") + sdk);

									if (sdk != null) {
										if (filterMode == 1) {
											PackageManager pm = context.getApplicationContext().getPackageManager();
											PackageInfo pi = null;
	
											// If the lookup fails, pi stays null, no scan runs,
											// and result stays empty, so the package is reported
											// clean.
											try {
												pi = pm.getPackageInfo(currentFile, 0);
											} catch (final PackageManager.NameNotFoundException ne) {
												ne.printStackTrace();
											}
	
											// 시스템 영역에 설치되지 않았는지 체크
											if (pi != null) {
												// Only non-system packages are scanned; a system
												// package gets result null, which is reported the
												// same as clean.
												if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
													try {
														if (Constants.debug)
															Log.d("",
																	Delimiters.get("") + path);
	
														result = sdk.scanFile(path);
	
														if (Constants.debug)
															Log.d("",
																	StringLookup.get("") + result);
	
													} catch (final BDAVException e) {
														// A BDAVException leaves result as the empty string,
														// so the package is reported clean.
														if (Constants.debug)
															e.printStackTrace();
													}
												} else {
													result = null;
												}
											}
										} else {
											try {
												if (Constants.debug)
													Log.d("",
															Delimiters.get("") + path);

												result = sdk.scanFile(path);

												if (Constants.debug)
													Log.d("",
															StringLookup.get("") + result);

											} catch (final BDAVException e) {
												if (Constants.debug)
													e.printStackTrace();
											}
	
										}
									}
	
									// A null or empty BDAV result is reported as an empty verdict;
									// any other result is prefixed with the Delimiters value
									// before reporting.
									if (result == null || result.isEmpty()) {
										scanListener.onPackageDetected(currentFile, "");
									} else {
										scanListener.onPackageDetected(currentFile,
												Delimiters.get("") + result);
									}
								} // endif path != null
							} else {
								scanListener.onPackageDetected(currentFile, "");
							}
						}
					}
				}

				// Handled outside the data check, so CB_END ends the scan even when its data is
				// null.
				if (id == SmartMedicJni.CB_END) {

					// 스캔 Thread 종료 Handling !!
					while (!allThreadsDone()) {
						try {
							Thread.sleep(100);
							if (Constants.debug)
								Log.d("", StringLookup.get(""));
						} catch (final InterruptedException e) {
							e.printStackTrace();
						}
					}

					// 검사 완료 처리
					String summary = Util.summary();

					// Running is cleared here only when the phase matches, and only then is the
					// summary replaced by the native database log.
					if ("".equals(scanPhase)) {
						summary = jni.lastDbLog();

						setRunning(false);
					}

					// The phase is cleared before onScanEnded so a listener querying state sees
					// the scan as finished.
					setScanPhase(null);

					if (scanListener != null) {
						scanListener.onScanEnded(summary);
					}
				}
			}

			@Override
			public void onResult(final int level, final String msg) {
			}
		});
	}


	public String scanFile(final String packageName, final String path) {
		// The native verdict comes first; BDAV runs only when that verdict is the empty string and
		// the engine is enabled.
		final String myResult = jni.checkFilePath(packageName, path);

		VLog.d(StringLookup.get(""),
				StringTableC.get("") + myResult);

		// A verdict equal to the StringLookup sentinel is mapped to an empty result before any
		// other check.
		if (myResult.equals(StringLookup.get(""))) {
			return "";
		}

		if (!enabled) { // 기본 DB 결과만 사용
			return myResult;
		}

		if (myResult.equals("")) { // 문제없음 -> BDAV 엔진 검사

			if (Constants.debug)
				Log.d("", StringTableC.get("") + path);

			if (sdk == null)
				loadSecondEngine();

			String result = myResult;

			if (sdk != null) {
				try {
					// A BDAVException is swallowed, so result keeps the clean native verdict.
					result = sdk.scanFile(path);
				} catch (final BDAVException e) {
				}

				if (result != null && !result.isEmpty()) {
					VLog.d("", result);
				}
			}
			return (result == null ? "" : result);
		}
		return (myResult == null ? "" : myResult);
	}

	@Override
	public boolean isPaused() {
		return paused;
	}

	void setRunning(final boolean running) {
		this.running = running;
	}


	void setPaused(final boolean paused) {
		// The flag changes under the lock so a thread in scanPackages cannot miss the notify; only
		// a resume notifies.
		synchronized (this.lock) {
			this.paused = paused;

			if (!this.paused) {
				try {
					this.lock.notifyAll();
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public boolean isRooted() {
		return checkSuRoot();
	}

	@Override
	public void checkRootAndScan(final boolean scanDatabase) {

		// Any non-null root code from scanNative stops here, before the running flag is set.
		final String result = scanNative(scanDatabase, results);
		if (result != null)
			return;

		setRunning(true);
		setScanPhase("");

		// The native scan is started before permission scoring, which then runs on the calling
		// thread until it completes or is cancelled.
		startNativeScan();

		setScanPhase("");
		scanPackages();
		setScanPhase(null);

		setRunning(false);
	}

	public void setFilterMode(final int filterMode) {
		this.filterMode = filterMode;
	}

	void setScanPhase(final String scanPhase) {
		this.scanPhase = scanPhase;
	}
	

	@Override
	public void setScanListener(final OnScanListener scanListener) {
		this.scanListener = scanListener;
	}

	@Override
	public boolean scorePermissions(final String target) {
		scanPackages();
		return false;
	}

	@Override
	public OnScanListener getScanListener() {
		return scanListener;
	}

	@Override
	public void setScanScope(final String scanScope) {
		this.scanScope = scanScope;
	}
	
	@Override
	public String checkRoot(final boolean doHistoryScan) {

		String result = scanNative(doHistoryScan, results);

		// Integer.parseInt throws when the root code is null or not numeric.
		if (Integer.parseInt(result) <= 0)
			return result;
		else {
			// Retries up to three times, 500 ms apart, while the code stays positive: codes 2, 1,
			// 0 return "0" after about one second. During retries only exactly 0 returns early, so
			// a negative code keeps retrying and the last code is returned.
			for (int i = 0; i < 3; i++) {
				try {
					Thread.sleep(500);
				} catch (final InterruptedException e) {
					e.printStackTrace();
				}
				result = scanNative(doHistoryScan, results);

				if (Integer.parseInt(result) == 0)
					return result;
			}
			return result;
		}
	}

	@Override
	public String checkRoot(final boolean doHistoryScan, final String[] rootInfo) {

		String result = scanNative(doHistoryScan, rootInfo);

		if (Integer.parseInt(result) <= 0)
			return result;
		else {
			// Same retry rule as the other overload, but root details go to the caller's array
			// instead of the shared results buffer.
			for (int i = 0; i < 3; i++) {
				try {
					Thread.sleep(500);
				} catch (final InterruptedException e) {
					e.printStackTrace();
				}
				result = scanNative(doHistoryScan, rootInfo);

				if (Integer.parseInt(result) == 0)
					return result;
			}
			return result;
		}
	}

	/* default */boolean allThreadsDone() {
		// A slot counts as busy only when it exists and reports pending work; the first busy slot
		// ends the check.
		for (int i = 0; i < MAX_SCAN_THREADS; i++) {
			if ((this.scanThreads[i] == null) || (this.scanThreads[i].pendingCount() == 0))
				continue;
			else
				return false;
		}

		return true;
	}

	/**
	 * Returns true without creating sdk when the engine is disabled, so callers must still test
	 * sdk for null. A missing native library or an SDK error returns false and leaves sdk
	 * unchanged.
	 */
	@Override
	public boolean loadSecondEngine() {
		boolean ret = false;

		// 진단 엔진 비활성화 되어 있는 경우
		if (!enabled) {
			return true;
		}

		final String dbPath = context.getApplicationContext().getFilesDir().getPath()
				+ StringTableC.get("");

		final String cachePath = context.getApplicationContext().getCacheDir()
				.getAbsolutePath();

		try {
			sdk = Util.createSdk(dbPath, cachePath);
			ret = true;
		} catch (final UnsatisfiedLinkError e) {
			e.printStackTrace();
		} catch (final BDAVException e) {
			e.printStackTrace();
		}

		return ret;
	}

	@Override
	public boolean destroySecondEngine() {
		try {
			// With no sdk, a new BDAVSDK is built just to call destroy; if destroy throws, sdk
			// keeps its value and false is returned.
			if (sdk == null)
				sdk = new BDAVSDK();

			sdk.destroy();
			sdk = null;
			return true;
		} catch (final BDAVException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean isRunning() {
		return this.running;
	}

	@Override
	public void resumeScan() {
		// Acts only while running and paused; the first branch resumes both the Java pause flag
		// and the native scanner.
		if (!isRunning())
			return;

		if (!isPaused())
			return;

		if ("".equals(scanPhase)) {
			setPaused(false);
			jni.setPaused(false);
		}
		else if ("".equals(scanPhase)) {
			setPaused(false);
		}
	}

	@Override
	public void pauseScan() {
		// Acts only while running; the first branch pauses both the Java loop and the native
		// scanner.
		if (!isRunning())
			return;

		if ("".equals(scanPhase)) {
			setPaused(true);
			jni.setPaused(true);
		}
		else if ("".equals(scanPhase)) {
			setPaused(true);
		}
	}

	@Override
	public void startScan() {
		// Native-only mode: clean verdicts from the callback are reported without a BDAV scan.
		fileScanEnabled = false;
		setRunning(true);
		setScanPhase("");

		startNativeScan();
	}

	@Override
	public void cancelScan() {
		if (!isRunning())
			return;

		// The flag stops the permission loop; jni.cancel stops the native scan.
		cancelled = true;

		if ("".equals(scanPhase)) {
			jni.cancel();

			setRunning(false);
			setPaused(false);
		}
		else if ("".equals(scanPhase)) {
			setRunning(false);
			setPaused(false);
		}
	}

	@Override
	public void startDualScan() {
		if (!enabled) {
			return;
		}

		final String dbPath = context.getApplicationContext().getFilesDir().getPath()
				+ StringLookup.get("");

		final String cachePath = context.getApplicationContext().getCacheDir()
				.getAbsolutePath();

		// Any existing engine is destroyed and recreated; creation errors are only printed in
		// debug builds.
		try {
			if (sdk != null)
				sdk.destroy();
			sdk = Util.createSdk(dbPath, cachePath);
		} catch (final UnsatisfiedLinkError e) {
			if (Constants.debug)
				e.printStackTrace();
		} catch (final BDAVException e) {
			if (Constants.debug)
				e.printStackTrace();
		}

		// Dual mode is set even when engine creation failed, and the callback then tries
		// loadSecondEngine again when sdk is null.
		fileScanEnabled = true;
		setRunning(true);
		setScanPhase("");

		startNativeScan();
	}

	/** Ends a scan: frees the second engine. */
	public void finishScan() {
		try {
			if (sdk != null)
				sdk.destroy();
		} catch (final BDAVException e) {
			e.printStackTrace();
		}
		// Cleared even when destroy threw, so the next scan creates a fresh engine.
		sdk = null;
		setRunning(false);
	}

	@Override
	public void setSecondEngineEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public void scorePermissionsUnlessRooted() {

		// Permission scoring runs only when checkSuRoot reports no root.
		if (checkSuRoot())
			return;

		setRunning(true);
		setScanPhase("");

		setScanPhase("");

		scanPackages();

		setScanPhase(null);

		setRunning(false);
	}

	@Override
	public String scanPackage(final String packageName) {

		return scanPackageChecked(packageName);
	}

	@Override
	public String scanKnownPackage(final String packageName) {

		return scanPackageCached(packageName);
	}

	private void dispatchScan(final String packageName, final BDAVScanner scanner,
			final String path, final int offs) {
		// Hands the job to the first slot with no pending work; when every slot is busy it sleeps
		// 100 ms and tries again, blocking the caller with no limit.
		while (true) {
			for (int tid = 0; tid < MAX_SCAN_THREADS; tid++) {
				if (scanThreads[tid].pendingCount() == 0) {
					scanThreads[tid].add(path, scanner, packageName, offs, scanListener);

					if (Constants.debug)
						Log.d("", StringTableC.get("")
								+ tid + StringLookup.get("") + path);
					return;
				}
			}
			try {
				Thread.sleep(100);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	void ensurePackageSourcePaths() {
		// Rebuilds only when the map is null; an existing map is kept even if it lacks packages
		// installed after it was filled.
		if ((packageSourcePaths == null)) {

			packageSourcePaths = new HashMap();

			int i;
			List apps;

			VLog.d(StringLookup.get(""),
					StringTableC.get("") + packageSourcePaths);
			VLog.d(StringLookup.get(""),
					StringTableC.get("") + context);

			PackageManager pm = context.getApplicationContext()
					.getPackageManager();

			VLog.d(StringLookup.get(""),
					StringTableC.get("") + pm);

			try {
				apps = pm.getInstalledApplications(0);
				for (i = 0; i < apps.size(); i++) {
					final ApplicationInfo appInfo = (ApplicationInfo) apps.get(i);
					packageSourcePaths.put(appInfo.packageName, appInfo.sourceDir);
				}
			} catch (final Exception e) {
			}
		}
	}

	private void scanWithSdk(final String packageName, final String path, final int offset) {
		BDAVScanner scanner;

		try {
			// A fresh scanner is created for each file and handed to a worker slot with it.
			scanner = sdk.createScanner();

			dispatchScan(packageName, scanner, path, offset);
		} catch (final BDAVException e) {
			e.printStackTrace();
		}
	}

	boolean checkSuRoot() {
		// Reports the root check to the listener as a one-item scan.
		if (scanListener != null)
			scanListener.onScanStarted("", 1);

		final String rootCode = jni.checkRoot();
		// Root is reported as found when the native code differs from the StringTableC sentinel.
		final boolean found = !StringTableC.get("").equals(rootCode);

		if (scanListener != null) {
			scanListener.onScanCompleted(found);
			scanListener.onScanEnded("");
		}

		return found;
	}

	public String scanNative(final boolean doHistoryScan, final String[] rootInfo) {
		if (scanListener != null)
			scanListener.onScanStarted("", 1);

		// Unlike checkSuRoot, the raw native code is returned so callers can parse and retry on
		// it.
		final String rootCode = jni.checkRootAndGetPackage(context, doHistoryScan, rootInfo);
		final boolean found = !StringLookup.get("").equals(rootCode);

		if (scanListener != null) {
			scanListener.onScanCompleted(found);
			scanListener.onScanEnded("");
		}

		return rootCode;
	}

	void startNativeScan() {
		// An empty scope runs the no-argument checkAll; any other scope passes false and true.
		if ("".equals(scanScope))
			jni.checkAll();
		else
			jni.checkAll(false, true);
	}

	@Override
	public void scorePermissions() {
		setRunning(true);
		setScanPhase("");

		scanPackages();

		setScanPhase(null);

		setRunning(false);
	}

	String scanPackageChecked(final String packageName) {
		final String myResult = jni.checkFile(packageName);

		VLog.d(StringLookup.get(""), packageName + StringTableC.get("")
				+ myResult);

		if (myResult.equals(StringLookup.get(""))) {
			return "";
		}

		// 기본 DB 결과만 사용
		if (!enabled) {
			return myResult;
		}

		// 시스템 앱인 경우 추가 검사 생략
		if (filterMode == 1) {
			PackageManager pm = null;

			try {
				if (packageManager == null) {
					packageManager = context.getApplicationContext().getPackageManager();
				}
				pm = packageManager;

				PackageInfo pi = null;
				pi = pm.getPackageInfo(packageName, 0);

				if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
					VLog.d(StringTableC.get(""), packageName
							+ StringLookup.get(""));
					return myResult;
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}

		}

		if (myResult.equals("")) { // 문제없음 -> BDAV 엔진 검사
			ensurePackageSourcePaths();
			String path = (String) packageSourcePaths.get(packageName);
			// Falls back to PackageManager for packages missing from the map; an unknown package
			// returns the native verdict.
			if (path == null) {
				try {
					PackageManager pm = context.getPackageManager();
					PackageInfo pi = pm.getPackageInfo(packageName, 0);
					path = pi.applicationInfo.sourceDir;
				} catch (final PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					return myResult;
				}
			}

			if (Constants.debug)
				Log.d("", StringTableC.get("") + path);

			if (sdk == null)
				loadSecondEngine();

			String result = myResult;

			if (sdk != null) {
				try {
					result = sdk.scanFile(path);
				} catch (final BDAVException e) {
					e.printStackTrace();
				}

				if (result != null && !result.isEmpty()) {
					VLog.d("", result);
				}

			}
			return (result == null ? "" : result);
		}

		return (myResult == null ? "" : myResult);
	}

	String scanPackageCached(final String packageName) {
		final String myResult = jni.checkFile(packageName);

		VLog.d(StringLookup.get(""),
				StringTableC.get("") + myResult);

		if (myResult.equals(StringLookup.get(""))) {
			return "";
		}

		if (!enabled) { // 기본 DB 결과만 사용
			return myResult;
		}

		if (myResult.equals("")) { // 문제없음 -> BDAV 엔진 검사
			ensurePackageSourcePaths();
			String path = (String) packageSourcePaths.get(packageName);

			if (Constants.debug)
				Log.d("", StringTableC.get("") + path);

			// Unlike scanPackageChecked there is no PackageManager fallback: a missing path or an
			// engine that cannot load returns the native verdict.
			if (path == null || (sdk == null && loadSecondEngine() == false))
				return myResult;

			String result = myResult;

			if (sdk != null) {
				try {
					result = sdk.scanFile(path);
				} catch (final BDAVException e) {
				}

				if (result != null && !result.isEmpty()) {
					VLog.d("", result);
				}
			}
			return (result == null ? "" : result);
		}
		return (myResult == null ? "" : myResult);
	}

	/**
	 * Throws when the package is unknown or a stored weight is not a float; callers catch this and
	 * skip the package.
	 */
	private float computePermissionScore(final String packageName) throws Exception {
		float score = 0.0f;

		final PackageInfo pi = this.context.getPackageManager().getPackageInfo(packageName,
				PackageManager.GET_PERMISSIONS);

		String permissionId = null;
		boolean chainStored = false;
		boolean chainUrl = false;
		boolean netType = false;

		final String[] perms = pi.requestedPermissions;

		if (perms != null) {
			for (int i = 0; i < perms.length; i++) {
				// Only permissions with the StringTableC prefix are scored; the name after the
				// last separator is the key for the AppDao lookup.
				if (perms[i].startsWith(StringTableC.get(""))) {
					// 구분자 뒤의 권한 이름 추출
					permissionId = perms[i].substring(perms[i].lastIndexOf(StringLookup.get("")) + 1);

					final Map summaryMap = this.appDao.findSummary(this.context, permissionId);

					if (summaryMap != null) {
						final String type = (String) summaryMap.get(StringTableC.get(""));

						score += Float.parseFloat((String) summaryMap.get(StringLookup.get("")));

						if ("".equals(type)) {
							netType = true;
						}
						else if (StringTableC.get("").equals(type)) {
							chainStored = true;
						}
						else if (StringLookup.get("").equals(type)) {
							chainUrl = true;
						}
					}
				}
			}
		}

		// The three types together add a 30-point bonus: weights 5, 10 and 2.5 of those types give
		// 17.5 + 30 = 47.5.
		if (netType && chainStored && chainUrl) {
			score += 30.0f;
		}

		return score;
	}

	void reportPermissionScore(final String packageName) {
		try {
			final float score = computePermissionScore(packageName);
			if (this.scanListener != null) {
				this.scanListener.onPackageScored(packageName, score);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	void scanPackages() {
		final List<String> targetPackages = listCandidatePackages();
		if (this.scanListener != null) {
			this.scanListener.onScanStarted("", targetPackages.size());
		}
		int i = 0;
		// Cancellation is checked before each package, so the current package finishes before the
		// loop stops.
		while ((i < targetPackages.size()) && (!this.cancelled)) {
			synchronized (this.lock) {
				// The pause flag is checked once per package; after a wake-up the loop scores the
				// next package without rechecking it.
				if (this.paused) {
					try {
						this.lock.wait();
					} catch (final InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			final String packageName = targetPackages.get(i);
			try {
				final float score = computePermissionScore(packageName);
				if (this.scanListener != null) {
					this.scanListener.onPackageScored(packageName, score);
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
			i++;
		}
		// onScanEnded is sent whether the loop finished or was cancelled.
		if (this.scanListener != null) {
			this.scanListener.onScanEnded("");
		}
	}

	List<String> listCandidatePackages() {
		final List<String> targetPackages = new ArrayList();
		new ArrayList();
		final List<String> unscanedPackages = getUnscanedPackages();
		final PackageManager pm = this.context.getPackageManager();
		final List<PackageInfo> packages = pm.getInstalledPackages(0);

		// An empty scope takes every installed package except those whose sourceDir starts with
		// the StringTableC prefix and those returned by getUnscanedPackages.
		if ("".equals(this.scanScope)) {
			for (int i = 0; i < packages.size(); i++) {
				boolean exists = false;

				final PackageInfo p = packages.get(i);

				final ApplicationInfo info = p.applicationInfo;

				if (!info.sourceDir.startsWith(StringTableC.get(""))) {
					for (int j = 0; j < unscanedPackages.size(); j++) {
						if (p.packageName.equals(unscanedPackages.get(j))) {
							exists = true;
							break;
						}
					}

					if (!exists) {
						targetPackages.add(p.packageName);
					}
				}
			}

			return targetPackages;
		}

		if ("".equals(this.scanScope)) {
			final ActivityManager am = (ActivityManager) this.context.getSystemService(StringLookup.get(""));
			final List<ActivityManager.RunningAppProcessInfo> pis = am.getRunningAppProcesses();
			final Map<String, String> uniqueTasks = new HashMap();

			for (int i = 0; i < pis.size(); i++) {
				final ActivityManager.RunningAppProcessInfo pi = pis.get(i);

				final String packageList[] = pi.pkgList;

				if (packageList != null) {
					for (int k = 0; k < packageList.length; k++) {
						uniqueTasks.put(packageList[k], packageList[k]);
					}
				}
			}

			final Set<String> keys = uniqueTasks.keySet();

			final Iterator<String> iter = keys.iterator();

			while (iter.hasNext()) {
				final String packageName = iter.next();

				try {
					final PackageInfo pi = pm.getPackageInfo(packageName, 0);

					final ApplicationInfo info = pi.applicationInfo;

					if (!info.sourceDir.startsWith(StringTableC.get(""))) {
						boolean exists = false;

						for (int j = 0; j < unscanedPackages.size(); j++) {
							if (pi.packageName.equals(unscanedPackages.get(j))) {
								exists = true;
								break;
							}
						}

						if (!exists) {
							targetPackages.add(packageName);
						}
					}
				} catch (final Exception e) {
				}
			}
		}

		return targetPackages;
	}

	private List<String> getUnscanedPackages() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		final List<String> unscanedPackages = new ArrayList();
		final String selectQuery = StringTableC.get("");
		// A query error is printed and yields whatever names were read so far; the cursor and
		// database are closed in every case.
		try {
			db = DatabaseManager.open(this.context);
			cursor = db.rawQuery(selectQuery, null);
			while (cursor.moveToNext()) {
				unscanedPackages.add(cursor.getString(cursor.getColumnIndex(StringLookup.get(""))));
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseManager.closeCursor(cursor);
			DatabaseManager.closeDatabase(db);
		}

		return unscanedPackages;
	}

}
