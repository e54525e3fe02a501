/*
 * Configures a device scan from many intent extras, then runs its update checks and native root
 * checks off the UI thread, reporting each stage as an integer message code sent to the handler.
 * onCreate binds the views, copies the extras into fields and static globals, and clears the DB
 * list. It then does one of three things: it records a pending entry and posts 0x61; it finishes
 * when another scan activity is flagged as running; or it starts ScanWorkThread. runChecks and
 * runScan sleep in polling loops, so they must not run on the UI thread. Those loops read flags
 * such as scanComplete and stopRequested, which other code changes. The run ends through
 * ResultLogActivity, whose result onActivityResult passes back to the caller.
 */
package com.WellaVik.quariRen.b2b2c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.WellaVik.quariRen.b2b2c.util.CommonUtil;
import com.WellaVik.quariRen.b2b2c.util.DBManager;
import com.WellaVik.quariRen.b2b2c.util.Global;
import com.WellaVik.quariRen.b2b2c.util.ProgressWheel;
import com.solrelia.smartmedic.DisplayCheck;
import com.solrelia.smartmedic.NetworkNotAvailableException;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.SmartMedicUpdater;
import com.solrelia.smartmedic.VLog;
import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.SmartMedicScannerImpl;
import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl;
import com.solrelia.smartmedic.core.Util;
import com.text.decoder.util.StringDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 통합검사 액티비티
 */
public final class ScanActivity extends Activity {
	/**
	 * Request code that startResultLog passes to startActivityForResult; onActivityResult only
	 * acts on this value.
	 */
	public static final int REQUEST_RESULT_LOG = 777;

	/**
	 * Set true by showConfirmDialog together with stopRequested.
	 */
	boolean cancelled;
	Map baseInfo;
	boolean updateRequired;
	String resultMessage;
	/**
	 * A ScanHandler is created in the constructor, so it exists before onCreate can post 0x61 to
	 * it. Background methods reach the UI only through integer codes sent here.
	 */
	Handler handler;
	Button cancelButton;
	boolean hideButton;
	
	Button scanButton;
	/**
	 * 제목을 표시하는 TextView
	 */
	TextView titleText;
	/**
	 * 설명을 표시하는 TextView
	 */
	TextView subtitleText;
	/**
	 * 상태 메시지를 표시하는 TextView
	 */
	TextView statusText;
	TextView footerText;

	/**
	 * Gates message 13 in runChecks, and only when checkOnStart is on and no update is needed.
	 */
	boolean checkLibrary;
	/**
	 * Gates message 9 in runChecks. onCreate forces it to false when the library support check
	 * succeeds.
	 */
	boolean checkNetwork;
	/**
	 * scan문자열 전달용
	 */
	private String engineArg;
	/**
	 * Copied into SmartMedicJni.checkSUFile just before the native scan in runScan.
	 */
	private int checkSuFile;
	private boolean checkRooting;
	SmartMedicScannerImpl scanner;
	SmartMedicUpdater updater;
	private boolean showResult;
	boolean updateFirst;
	/**
	 * With updateNeeded it brackets runChecks with codes 10 and 11; with checkLibrary or
	 * checkNetwork it enables the state checks.
	 */
	private boolean checkOnStart;
	/**
	 * Copied into SmartMedicJni.rooting_DelayExit before the native scan.
	 */
	private int rootingDelayExit;
	
	ProgressDialog progressDialog;

	String packageName;
	/**
	 * With dualEngine, onCreate clears this flag when rescan is also set, so in dual-engine mode
	 * only rescan stays on.
	 */
	boolean rescanAfterRoot;
	/**
	 * In the dual-engine updateFirst path it selects the loop that waits on isPaused and
	 * stopRequested and resumes the scan.
	 */
	boolean rescan;
	
	/**
	 * rootInfo를 저장해두는 변수
	 */
	String rootingAppLabel;

	boolean showProgress;
	private boolean showToast;
	private boolean showWarning;

	AlertDialog confirmDialog;

	private String updateUrl;
	boolean needsRemoteUpdate;
	boolean engineStarted;
	/**
	 * Wall-clock milliseconds recorded in runScan just before the scan starts.
	 */
	long scanStartTime;
	String serverUrl;
	/**
	 * Numerator for updateProgress; progressMax is the denominator.
	 */
	int progressValue;
	int progressMax;

	String logTag;

	String appName;
	ArrayList pendingList;
	
	boolean skipScan;
	private boolean forceScan;
	boolean scanRequested;

	
	private String targetPackage;
	int pendingCode;
	
	private String pendingMessage;
	
	ProgressWheel progressWheel;

	/**
	 * runScan's one-second polling loop waits until this is true. runScan sets it directly when
	 * the root branch is skipped or the native result is not positive. For codes 96 and 95 the
	 * worker stays in that loop until other code sets it.
	 */
	boolean scanComplete;
	String rootingAppName;

	private boolean fastScan;
	private boolean rootFound;
	private boolean rootWarning;

	private boolean appFound;

	boolean dualEngine;
	boolean updateNeeded;
	boolean autoClose;
	/**
	 * When true, the dual-engine wait loop keeps sleeping but never calls resumeScan.
	 */
	boolean stopRequested;
	private boolean showDetails;
	int retryCount;
	private boolean exitOnFinish;

	Dialog waitDialog = null;

	boolean notifyOnFinish;
	/**
	 * Shared by all instances and created once through DBManager.getInstance with version 1;
	 * onDestroy closes it.
	 */
	static DBManager dbManager;

	static String TAG = "";

	TextView detailText = null;

	private AlertDialog rootDialog;

	private boolean rootDialogShowed;
	int scanMode;
	/**
	 * From the intent, default false. On API 19 and above it enables the secure-display and
	 * external-display checks that abort runScan with code 200.
	 */
	private boolean rootCheckEnabled = false;
	boolean scanAllowed;
	boolean quickScan;
	String engineMessage = "";
	private int scanOption;
	boolean useCache;
	String extraInfo;
	private AlertDialog exitDialog;

	int resultCode = 0;

	boolean keepScreenOn;
	
	private boolean checkEngine;

	static ReentrantLock scanLock = new ReentrantLock();

	/**
	 * Defaults for the fields; onCreate overwrites most of them from intent extras. The handler is
	 * built here so messages can be posted as soon as onCreate runs.
	 */
	public ScanActivity() {
		this.rootFound = false;
		this.rootWarning = false;
		this.appFound = false;

		this.showToast = true;
		this.showWarning = true;

		this.dualEngine = false;

		this.serverUrl = "";
		this.scanMode = 1;
		this.scanOption = 1;
		this.updateUrl = "";
		this.updateNeeded = false;
		this.updateRequired = false;
		this.needsRemoteUpdate = false;
		this.engineStarted = false;
		this.cancelled = false;
		this.scanRequested = false;
		this.scanComplete = false;
		this.stopRequested = false;
		this.logTag = "";
		this.appName = "";
		this.rootingAppName = "";
		this.rootingAppLabel = "";
		this.autoClose = false;
		this.detailText = null;
		this.resultCode = 0;
		this.keepScreenOn = false;
		this.cancelButton = null;
		this.rescanAfterRoot = false;
		this.rescan = false;
		this.hideButton = false;
		this.quickScan = false;
		this.engineMessage = "";
		this.useCache = false;
		this.extraInfo = "";

		this.exitOnFinish = true;
		this.handler = new ScanHandler(this);
	}

	/**
	 * Looks up three string resources by name and shows them in the title, subtitle and status
	 * views. The views must already be bound, which onCreate does before calling this.
	 */
	private void setLabelTexts() {
		int titleId = getResourceId(StringDecoder.decode(""), StringDecoder.decode(""));
		titleText.setText(getString(titleId));
		
		int subtitleId = getResourceId(StringDecoder.decode(""), StringDecoder.decode(""));
		subtitleText.setText(getString(subtitleId));
		
		int statusId = getResourceId(StringDecoder.decode(""), StringDecoder.decode(""));
		statusText.setText(getString(statusId));
	}
	
	/**
	 * Debug only: reads the pixel size of the base context's display and logs it and shows it in a
	 * toast.
	 */
	void DeviceInfo() {
		DisplayMetrics dm = getBaseContext().getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		if(Global.debug) Log.d(StringDecoder.decode(""),StringDecoder.decode("")+screenWidth+StringDecoder.decode("") + screenHeight);
		if(Global.debug) Toast.makeText(getBaseContext(), StringDecoder.decode("")+screenWidth+StringDecoder.decode("") + screenHeight, 0).show();
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The system configuration is read, not this activity's. If its orientation is neither
		// portrait nor landscape, no content view is set and the later findViewById lookups find
		// nothing.
		Configuration sysConfig = Resources.getSystem().getConfiguration();
		if (sysConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			this.setContentView(getResourceId(StringDecoder.decode(""), StringDecoder.decode("")));
		} else if (sysConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.setContentView(getResourceId(StringDecoder.decode(""), StringDecoder.decode("")));
		}
		
		if (dbManager == null) {
			dbManager = DBManager.getInstance(getApplicationContext(),
					StringDecoder.decode(""), null, 1);
		}
		
		// Every creation empties the DB list before a pending entry may be inserted further down.
		dbManager.deleteVList();
	
		CommonUtil.isRunFgOrBg = true;
		
		Intent intent = this.getIntent();
		this.exitOnFinish = intent.getBooleanExtra(StringDecoder.decode(""), true);
		// Copied to a SmartMedic static so other code can read the same exit behaviour.
		SmartMedic.exitOnFinish = this.exitOnFinish;
		
		try {
			// Init failures are only printed; the SmartMedicJni.loaded check below decides whether
			// the activity carries on.
			SmartMedic.init(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Without the native library, the activity returns result 1000 and finishes before any
		// view is bound or any thread starts.
		if (!SmartMedicJni.loaded) {
			this.setResult(1000);
			this.finish();
			return;
		}

		if(Global.debug) DeviceInfo();

		// Created before the update server override below so that setUpdateServerUrl has a target.
		this.updater = new SmartMedicUpdaterImpl(this);

		this.scanButton = ((Button) findViewById(getResourceId(StringDecoder.decode(""), StringDecoder.decode(""))));
		// The scan button starts disabled, not clickable and without sound; its listener is
		// attached but cannot fire until other code re-enables it.
		this.scanButton.setEnabled(false);
		this.scanButton.setFocusable(false);
		this.scanButton.setClickable(false);
		this.scanButton.setSoundEffectsEnabled(false);
		this.scanButton.setOnClickListener(new ScanStartClickListener(this));
		this.titleText = ((TextView) findViewById(getResourceId(StringDecoder.decode(""), StringDecoder.decode(""))));
		this.subtitleText = ((TextView) findViewById(getResourceId(StringDecoder.decode(""), StringDecoder.decode(""))));
		this.statusText = ((TextView) findViewById(getResourceId(StringDecoder.decode(""), StringDecoder.decode(""))));
		this.footerText = ((TextView) findViewById(getResourceId(StringDecoder.decode(""), StringDecoder.decode(""))));

		this.showDetails = intent.getBooleanExtra(StringDecoder.decode(""), false);
		this.checkOnStart = intent.getBooleanExtra(StringDecoder.decode(""), true);
		this.checkLibrary = intent.getBooleanExtra(StringDecoder.decode(""), true);
		this.checkNetwork = intent.getBooleanExtra(StringDecoder.decode(""), true);
		this.checkRooting = intent.getBooleanExtra(StringDecoder.decode(""), true);
		this.checkSuFile = intent.getIntExtra(StringDecoder.decode(""), 0);
		this.updateFirst = intent.getBooleanExtra(StringDecoder.decode(""), false);
		this.skipScan = intent.getBooleanExtra(StringDecoder.decode(""), false);
		this.forceScan = intent.getBooleanExtra(StringDecoder.decode(""), false);
		this.notifyOnFinish = intent.getBooleanExtra(StringDecoder.decode(""), true);
		this.fastScan = intent.getBooleanExtra(StringDecoder.decode(""), false);
		// Together with rootWarning and appFound below, this picks the outcome code runScan sends
		// for a positive native result.
		this.rootFound = intent.getBooleanExtra(StringDecoder.decode(""), false);
		this.rootWarning = intent.getBooleanExtra(StringDecoder.decode(""), false);
		this.appFound = intent.getBooleanExtra(StringDecoder.decode(""), false);
		
		this.resultMessage = intent.getStringExtra(StringDecoder.decode(""));
		this.showResult = intent.getBooleanExtra(StringDecoder.decode(""), true);
		this.checkEngine = intent.getBooleanExtra(StringDecoder.decode(""), true);
		this.showProgress = intent.getBooleanExtra(StringDecoder.decode(""), true);
		this.showToast = intent.getBooleanExtra(StringDecoder.decode(""), true);
		this.showWarning = intent.getBooleanExtra(StringDecoder.decode(""), true);
		this.dualEngine = intent.getBooleanExtra(StringDecoder.decode(""), false);
		this.rescanAfterRoot = intent.getBooleanExtra(StringDecoder.decode(""), false);
		this.scanAllowed = intent.getBooleanExtra(StringDecoder.decode(""), true);
		this.quickScan = intent.getBooleanExtra(StringDecoder.decode(""), false);
		this.engineMessage = intent.getStringExtra(StringDecoder.decode(""));
		this.useCache = intent.getBooleanExtra(StringDecoder.decode(""), false);
		this.extraInfo = intent.getStringExtra(StringDecoder.decode(""));
		this.rescan = intent.getBooleanExtra(StringDecoder.decode(""), true);
		this.serverUrl = intent.getStringExtra(StringDecoder.decode(""));
		this.scanMode = intent.getIntExtra(StringDecoder.decode(""), 1);
		this.scanOption = intent.getIntExtra(StringDecoder.decode(""), 1);
		this.rootingDelayExit = intent.getIntExtra(StringDecoder.decode(""), 0);
		this.rootCheckEnabled = intent.getBooleanExtra(StringDecoder.decode(""), false);
		this.updateUrl = intent.getStringExtra(StringDecoder.decode(""));
		// The updater's server URL is replaced only when the extra is present.
		if (this.updateUrl != null) {
			updater.setUpdateServerUrl(this.updateUrl);
		}
	   // If the library is not installed, support depends on isLibraryReady; if it is, support
	   // depends on a file existing in the library directory.
	   boolean isSupport=!SmartMedic.isLibraryInstalled(this.getApplicationContext()) ? SmartMedic.isLibraryReady(this.getApplicationContext()) : new File(CommonUtil.getLibraryDir(this.getApplicationContext()) + StringDecoder.decode("")).exists();
		if (  isSupport ) {
			// When supported, the dual engine and network check are switched off even if the
			// intent asked for them.
			this.dualEngine = false;
			this.checkNetwork = false;
			VLog.log(this.TAG, StringDecoder.decode(""));
		}

		// Example: dualEngine, rescanAfterRoot and rescan all true leaves rescan true and
		// rescanAfterRoot false.
		if ((this.dualEngine) && (this.rescanAfterRoot)
				&& (this.rescan)) {
			this.rescan = true;
			this.rescanAfterRoot = false;
		}
		if ((this.dualEngine)) {
			// The global is only ever set to true here; a later run with dualEngine false does not
			// reset it.
			Global.bDualEngine = true ;
		}
		
		
		this.hideButton = intent.getBooleanExtra(StringDecoder.decode(""), false);
		
		// These globals carry the toast and warning choices to code outside this activity.
		Global.bShowToast = this.showToast;
		Global.bShowWarning = this.showWarning;
		

		VLog.log(this.TAG, StringDecoder.decode("") + this.checkOnStart);
		VLog.log(this.TAG, StringDecoder.decode("") + this.checkLibrary);
		VLog.log(this.TAG, StringDecoder.decode("") + this.checkNetwork);
		VLog.log(this.TAG, StringDecoder.decode("") + this.checkRooting);
		VLog.log(this.TAG, StringDecoder.decode("") + this.checkSuFile);
		VLog.log(this.TAG, StringDecoder.decode("") + this.updateFirst);
		VLog.log(this.TAG, StringDecoder.decode("") + this.skipScan);
		VLog.log(this.TAG, StringDecoder.decode("") + this.forceScan);
		VLog.log(this.TAG, StringDecoder.decode("") + this.notifyOnFinish);
		VLog.log(this.TAG, StringDecoder.decode("") + this.fastScan);
		VLog.log(this.TAG, StringDecoder.decode("") + this.showResult);
		VLog.log(this.TAG, StringDecoder.decode("") + this.checkEngine);

		VLog.log(this.TAG, StringDecoder.decode("") + this.showProgress);
		VLog.log(this.TAG, StringDecoder.decode("") + this.showToast);
		VLog.log(this.TAG, StringDecoder.decode("") + this.showWarning);
		VLog.log(this.TAG, StringDecoder.decode("") + this.quickScan);
		VLog.log(this.TAG, StringDecoder.decode("") + this.engineMessage);
		VLog.log(this.TAG, StringDecoder.decode("") + this.exitOnFinish);
		
		// A missing extra becomes an empty string, so startResultLog never passes null as the
		// message.
		if (this.resultMessage == null || this.resultMessage.equals(""))
			this.resultMessage = "";
		if (this.hideButton) {
			this.scanButton.setVisibility(8);
		}
		// If rooting checks are on but no mode was given, warning mode is chosen. Example:
		// checkRooting true with all three flags false makes runScan send 96 on a positive native
		// result.
		if ((this.checkRooting) && (!this.rootFound)
				&& (!this.rootWarning) && (!this.appFound)) {
			this.rootWarning = true;
		}
		
		setLabelTexts();
		if(this.forceScan) {
			this.engineArg = "";			
		} else {
				this.engineArg = "";			
		}
		
		
		
		this.targetPackage = intent.getStringExtra(StringDecoder.decode(""));
		this.pendingMessage = intent
				.getStringExtra(StringDecoder.decode(""));
		// Pending-message path: the entry is inserted only if checkVList finds none for
		// targetPackage. Then 0x61 is posted and onCreate returns, so the progress wheel is never
		// bound and no worker thread starts.
		if (this.pendingMessage != null
				&& (!"".equals(this.pendingMessage))) {
			if (!dbManager.checkVList(this.targetPackage))
				dbManager.insertVList("", this.targetPackage,
						this.pendingMessage, StringDecoder.decode(""));
			this.handler.sendEmptyMessage(0x61);
			return;
		}
		
		this.progressWheel = (ProgressWheel) findViewById(getResourceId(StringDecoder.decode(""), StringDecoder.decode("")));
		this.progressWheel.setText(StringDecoder.decode(""));
		

		// Both flags are shared statics. If either is set, the activity shows a toast, returns
		// 1000 and finishes instead of starting a second scan.
		if (!CommonUtil.isRunFromScanActivity &&
			!CommonUtil.isRunFromBackgroundScanActivity) {
			new ScanWorkThread(this).start();
		}else{
			Toast.makeText(
					this,
					getString(getResourceId(StringDecoder.decode(""),
							StringDecoder.decode("")))
							,Toast.LENGTH_SHORT).show();
			this.setResult(1000);
			this.finish();
		}
	}

	@Override
	protected void onRestart() {
		if (Global.debug)
			Log.d("",
					StringDecoder.decode(""));

		super.onRestart();
	}


	/**
	 * Looks up the package named in the map, then adds its APK path, its size in bytes as a string
	 * and its label to the same map, which it returns. Any failure, such as an unknown package or
	 * an unreadable file, is printed, and the map keeps only the entries added so far.
	 */
	Map loadBaseInfo(Map result) {
		String packageName = ((String) result
				.get(StringDecoder.decode("")));

		try {
			ApplicationInfo appInfo = getPackageManager().getPackageInfo(
					packageName, 0).applicationInfo;
			result.put(StringDecoder.decode(""), appInfo.sourceDir);
			FileInputStream is = new FileInputStream(appInfo.sourceDir);
			// The size comes from the file channel; for example, a 2,048,000-byte APK is stored as
			// "2048000".
			result.put(StringDecoder.decode(""), String
					.valueOf(is.getChannel().size()));
			is.close();
			result.put(StringDecoder.decode(""),
					appInfo.loadLabel(getPackageManager()).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * The whole body holds CommonUtil.checkRootLock, and the finally block releases it even if an
	 * update call throws. Codes 10 and 11 bracket the update work. Example: with only dualEngine
	 * set, the handler gets 10, then updateSignatures runs, then 11 follows.
	 */
	final void runChecks() {
		CommonUtil.checkRootLock.lock();
		try {
			VLog.log(TAG,StringDecoder.decode(""));
			if ((this.checkOnStart) && (this.updateNeeded)) {
				this.handler.sendEmptyMessage(10);
			}

			// The handler is attached before any update call so the updater can post progress to
			// it.
			this.updater.setHandler(this.handler);
		
			if (this.dualEngine) {
				this.handler.sendEmptyMessage(10);
				this.updater.updateSignatures();
				this.handler.sendEmptyMessage(11);
			}
		
			// A NetworkNotAvailableException is only printed; 11 is still sent, so the UI leaves
			// the update state either way.
			if (this.updateRequired) {
				try {
					this.updater.updatePackages();
				} catch (NetworkNotAvailableException e) {
					e.printStackTrace();
				}
				this.handler.sendEmptyMessage(11);
			}

			if (this.needsRemoteUpdate) {
				try {
					this.updater.updateLibrary();
				} catch (NetworkNotAvailableException e) {
					e.printStackTrace();
				}
				this.handler.sendEmptyMessage(11);
			}

			if ((this.checkOnStart) && (this.updateNeeded)) {
				this.handler.sendEmptyMessage(11);
			}
		
			try {
				// The state checks run only when no update is pending. Each one posts its code, 13
				// or 9, when Util.getState() differs from the expected value.
				if (!this.updateNeeded) {
					if ((this.checkOnStart) && (this.checkLibrary)) {
						if(!Util.getState().equals(StringDecoder.decode(""))){
							this.handler.sendEmptyMessage(13);
						}
					}
					if ((this.checkOnStart) && (this.checkNetwork)) {
						if(!Util.getState().equals(StringDecoder.decode(""))){
							this.handler.sendEmptyMessage(9);						
						}
					}
				}
			} catch (Exception err) {
				err.printStackTrace();
			} 

		} finally {
			CommonUtil.checkRootLock.unlock();
		}
		// Logged after the lock has been released.
		VLog.log(TAG,StringDecoder.decode(""));
	}

	@Override
	protected void onDestroy() {
	
		// Open dialogs are dismissed before the window goes away, which avoids Android's
		// leaked-window error.
		if (this.confirmDialog != null) {
			this.confirmDialog.dismiss();
		}

		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
		}

		if (waitDialog != null) {
			waitDialog.dismiss();
		}
		
		if (dbManager != null) {
			dbManager.closeDatabase();
		}

		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (Global.debug)
			Log.d(TAG, StringDecoder.decode("") + resultCode);
		if (Global.debug)
			Log.d(TAG, StringDecoder.decode("") + requestCode);
		
		// Only the result-log request is handled. Its result code is passed on unchanged to this
		// activity's caller before finishing; other request codes are ignored.
		switch (requestCode) {
			case REQUEST_RESULT_LOG: {
				this.setResult(resultCode);
				finish();
			}
				break;
		}

	}

	@Override
	protected void onStart() {
		if (Global.debug)
			Log.d("",
					StringDecoder.decode(""));

		super.onStart();
	}

	@Override
	protected void onResume() {
		if (Global.debug)
			Log.d("",
					StringDecoder.decode(""));

		super.onResume();
	}

	@Override
	protected void onStop() {
		if (Global.debug)
			Log.d(TAG, StringDecoder.decode(""));

		super.onStop();
	}

	/**
	 * Opens the result log with the completion flag, the result message and the showResult choice;
	 * the reply comes back through onActivityResult.
	 */
	final void startResultLog(boolean complete) {
		if (Global.debug)
			Log.d(TAG, StringDecoder.decode(""));
		Intent i = new Intent(this, ResultLogActivity.class);
		i.putExtra(StringDecoder.decode(""), complete);
		i.putExtra(StringDecoder.decode(""), this.resultMessage);
		i.putExtra(StringDecoder.decode(""), this.showResult);
		startActivityForResult(i, REQUEST_RESULT_LOG);
	}

	@Override
	protected void onPause() {
		if (Global.debug)
			Log.d("",
					StringDecoder.decode(""));

		super.onPause();
		// Zero animations suppress the transition each time the activity pauses.
		overridePendingTransition(0, 0);
	}
	
	/**
	 * super is not called, so the back key does nothing apart from the debug log.
	 */
	@Override
	public void onBackPressed() {
		if (Global.debug)
			Log.d(TAG,StringDecoder.decode(""));
	}

	

	/**
	 * Builds a new scanner on each call. Aborts with 200 (display checks), 92 (environment), 94,
	 * 93 or 98 (root outcomes); otherwise it waits for scanComplete and then starts the scan.
	 * Sleep loops keep it blocked, so it needs a worker thread.
	 */
	final void runScan() {
		this.scanner = new SmartMedicScannerImpl(this);

		if(Build.VERSION.SDK_INT >= 19 && this.rootCheckEnabled) {
			if(DisplayCheck.hasSecureDisplay(this)) {
				VLog.log(TAG, StringDecoder.decode(""));
				this.handler.sendEmptyMessage(200);
				return;
			} else if(DisplayCheck.isExternalDisplayConnected(this)) {
				VLog.log(TAG, StringDecoder.decode(""));
				this.handler.sendEmptyMessage(200);
				return;
			}
		}
		
		this.scanner.setScanListener(new ScannerCallback(this));
		// engineArg is the empty string in both branches set in onCreate.
		this.scanner.setScanScope(this.engineArg);

		VLog.log(TAG, StringDecoder.decode(""));

		if (!Util.checkEnvironment(getApplicationContext(), true)) {
			this.handler.sendEmptyMessage(92);
			return;
		}
		if ((this.checkRooting) && ((this.rootFound)
				|| (this.rootWarning) || (this.appFound))) {
			if (this.fastScan) {
				this.handler.sendEmptyMessage(15);
			}

			// Two-slot array filled by the native call; the first slot is later read as the
			// rooting app's identifier.
			String[] rootInfo = new String[2];
			SmartMedicJni.checkSUFile = this.checkSuFile;
			SmartMedicJni.rooting_DelayExit = rootingDelayExit;
					
			// The result is a numeric string; Integer.parseInt below throws NumberFormatException
			// if it is not.
			String ret = this.scanner.scanNative(this.checkEngine, rootInfo);		
			
			if(!Global.checkRootProcess && StringDecoder.decode("").equals(ret)) ret = StringDecoder.decode("");
			
			// For this result, the first rootInfo slot is resolved to an app name. If
			// CommonUtil.findRootingAppName returns null, ret is replaced before parsing.
			if (StringDecoder.decode("").equals(ret)) {
				rootingAppLabel = rootInfo[0];
				if(Global.debug) Log.d(TAG,StringDecoder.decode("")+rootInfo[0]);
				if (rootingAppLabel == null || "".equals(rootingAppLabel)) {
					rootingAppLabel = "";
					
				} else {
					rootingAppLabel = CommonUtil.findRootingAppName(this,rootingAppLabel);
					if(rootingAppLabel == null) {
						ret = StringDecoder.decode("");
					}
					
				}
			}

			// Example: "3" sends 94 and "4" sends 93, both returning. Another positive value sends
			// 98 and returns in rootFound mode, or sends 96 or 95 and falls into the wait loop.
			// Zero or a negative value marks the scan complete.
			if (Integer.parseInt(ret) > 0) {
				if (Integer.parseInt(ret) == 3) {
					this.handler.sendEmptyMessage(94);
					return;
				} else if (Integer.parseInt(ret) == 4) {
					this.handler.sendEmptyMessage(93);
					return;
				} else {
					if (this.rootFound) {
						this.handler.sendEmptyMessage(98);
						return;
					} else if (this.rootWarning) {
						this.handler.sendEmptyMessage(96);
					} else if (this.appFound) {
						this.handler.sendEmptyMessage(95);
					}
				}
			} else {
				this.scanComplete = true;
			}
		} else {
			this.scanComplete = true;
		}

		// Polls once a second; nothing in this method sets the flag on the 96 and 95 paths.
		while (!this.scanComplete) {
			try {
				Thread.sleep(1000L);
			} catch (Exception ignored) {
			}
		}

		VLog.log(TAG, StringDecoder.decode(""));

		// Code 5 is sent only when neither updateFirst nor skipScan is set.
		if ((!this.updateFirst) && (!this.skipScan)) {
			this.handler.sendEmptyMessage(5);
		}

		this.scanStartTime = System.currentTimeMillis();
		if (Global.debug)
			Log.d(StringDecoder.decode(""), StringDecoder.decode("")
					+ this.scanStartTime);
		// A scan is started here only when updateFirst is set: a single-engine startScan, or a
		// dual scan using the scanOption filter mode.
		if (this.updateFirst) {
			if (!this.dualEngine) { 
				this.scanner.startScan();	
			} else {				
				this.scanner.setFilterMode(this.scanOption);	
			    if (this.rescan) { 
					this.scanner.startDualScan();
					
					// Resumes a paused scan unless a stop was requested. Once stopRequested is
					// set, the loop keeps sleeping in 500 ms steps until other code clears it.
					while ((this.scanner.isPaused()) || (this.stopRequested)) {
						try {
							Thread.sleep(500L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if ((this.scanner.isPaused()) && (!this.stopRequested))
							this.scanner.resumeScan();
					}
					
				} else {
					this.scanner.startDualScan();
				} 
			}
		}
		
		// Blocks while the scanner reports it is paused, for example after showConfirmDialog calls
		// pauseScan.
		while (this.scanner.isPaused()) {
			try {
				Thread.sleep(500L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (this.skipScan) {
			this.scanner.scorePermissions();
		}
	}
	
	/**
	 * Finds the wheel again because onConfigurationChanged replaces the layout. Example:
	 * progressValue 30 and progressMax 120 give 90 degrees and the text 25; a progressMax of 0
	 * divides by zero in float, giving Infinity or NaN instead of an exception.
	 */
	public void updateProgress() {
		this.progressWheel = (ProgressWheel) findViewById(getResourceId(StringDecoder.decode(""),
				StringDecoder.decode("")));

		float progress = 360 * ((float) progressValue / progressMax);
		int textVal = (int) (((float) progressValue)/ progressMax * 100.0f);
		if (Global.debug) Log.d(TAG, textVal +StringDecoder.decode(""));
		if (Global.debug) Log.d(TAG, (float) progressValue +StringDecoder.decode(""));
		if (Global.debug) Log.d(TAG, (float) progressMax+StringDecoder.decode(""));
		
		this.progressWheel.setProgress(progress);
		this.progressWheel.setText(textVal+StringDecoder.decode(""));
	}
	
	/**
	 * 화면전환시 layout 다시 그려주기
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			this.setContentView(getResourceId(StringDecoder.decode(""),
					StringDecoder.decode("")));
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.setContentView(getResourceId(StringDecoder.decode(""),
					StringDecoder.decode("")));
		}
		
		if (Global.debug) Log.d(TAG, StringDecoder.decode("")+this.hideButton);
		
		this.titleText = ((TextView) findViewById(getResourceId(StringDecoder.decode(""), StringDecoder.decode(""))));
		this.subtitleText = ((TextView) findViewById(getResourceId(StringDecoder.decode(""), StringDecoder.decode(""))));
		this.statusText = ((TextView) findViewById(getResourceId(StringDecoder.decode(""), StringDecoder.decode(""))));
		this.footerText = ((TextView) findViewById(getResourceId(StringDecoder.decode(""), StringDecoder.decode(""))));
		
		this.scanButton = ((Button) findViewById(getResourceId(StringDecoder.decode(""), StringDecoder.decode(""))));
		this.scanButton.setEnabled(false);
		this.scanButton.setFocusable(false);
		this.scanButton.setClickable(false);
		this.scanButton.setSoundEffectsEnabled(false);
		this.scanButton.setOnClickListener(new ScanRetryClickListener(this));
		
		if(this.hideButton){
			this.scanButton.setVisibility(8);
		}
		
	}
	

	/**
	 * Sets cancelled and stopRequested first so the dual-scan loop stops resuming, then pauses the
	 * scanner if it exists and the engine has started. The dialog cannot be cancelled, so the user
	 * must pick one of the two buttons, and it is not shown while the activity is finishing.
	 */
	final void showConfirmDialog() {
		this.cancelled = true;
		this.stopRequested = true;
		if (Global.debug)
			Log.d(TAG, StringDecoder.decode(""));
		if ((this.scanner != null) && (this.engineStarted)) {
			if (Global.debug)
				Log.d(TAG, StringDecoder.decode("") + this.scanner);

			if (Global.debug)
				Log.d(TAG, StringDecoder.decode("") + this.engineStarted);
			this.scanner.pauseScan();
		}

		this.confirmDialog = new AlertDialog.Builder(this).setTitle(
				getString(getResourceId(StringDecoder.decode(""),
						StringDecoder.decode("")))).setMessage(
				getString(getResourceId(StringDecoder.decode(""),
						StringDecoder.decode("")))).setCancelable(false)
				.setPositiveButton(getString(getResourceId(StringDecoder.decode(""),
						StringDecoder.decode(""))), new ConfirmPositiveListener(this))
				.setNegativeButton(getString(getResourceId(StringDecoder.decode(""),
						StringDecoder.decode(""))),  new ConfirmNegativeListener(this)).create();
		if ((this.isFinishing()) || (this.confirmDialog == null))
			return;
		this.confirmDialog.show();
	}

	/**
	 * The first argument is the resource type and the second the name, matching getIdentifier's
	 * order. A lookup that fails returns 0, and getString(0) then throws
	 * Resources.NotFoundException.
	 */
	public int getResourceId(String str, String name) {
		return this.getResources().getIdentifier(name, str, this.getPackageName());
	}

	/**
	 * Reads a classpath resource, whose path is a fixed prefix plus name, into a BitmapDrawable,
	 * then closes the stream, printing any close error.
	 */
	public static Drawable loadDrawable(Class resourceClass, String name) {
		InputStream stream = resourceClass.getResourceAsStream(StringDecoder.decode("") + name);
		BitmapDrawable drawable = new BitmapDrawable(stream);
		try {
			if (stream != null)
				stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return drawable;
	}

}
