/*
 * Runs a device scan through the SmartMedic library from a mostly invisible activity. onCreate
 * turns the launch intent's extras into fields and process-wide Global flags, then does one of
 * three things: replays a stored result list, starts a BackgroundScanWorkThread, or shows a scan
 * screen. The blocking steps (beforeScan, runChecks, startScan) sleep or poll, and they reach the
 * UI only by posting integer codes through handler; handleMessage turns those codes into dialogs,
 * toasts, progress updates and finish calls. When the activity is already finishing, dialog codes
 * are passed to the BackgroundScan screen instead. Results leave as setResult codes 1000 or 1100,
 * an optional broadcast, two notifications that replace each other, and the static DBManager's
 * detection list.
 */
package com.WellaVik.quariRen.b2b2c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.WellaVik.quariRen.b2b2c.StringCipher;
import com.WellaVik.quariRen.b2b2c.util.BannerCallback;
import com.WellaVik.quariRen.b2b2c.util.BannerCountHelper;
import com.WellaVik.quariRen.b2b2c.util.BannerDownloadAsyncTask;
import com.WellaVik.quariRen.b2b2c.util.CommonUtil;
import com.WellaVik.quariRen.b2b2c.util.DBManager;
import com.WellaVik.quariRen.b2b2c.util.Global;
import com.WellaVik.quariRen.b2b2c.util.MainBannerAsyncTask;
import com.WellaVik.quariRen.b2b2c.util.MalwareSendThread;
import com.WellaVik.quariRen.b2b2c.util.NotificationUtil;
import com.WellaVik.quariRen.b2b2c.util.ScanNotifier;
import com.WellaVik.quariRen.b2b2c.util.StringHolder;
import com.resource.text.codec.TextDecoder;
import com.solrelia.smartmedic.DisplayCheck;
import com.solrelia.smartmedic.NetworkNotAvailableException;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.SmartMedicUpdater;
import com.solrelia.smartmedic.VLog;
import com.solrelia.smartmedic.core.Constants;
import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.SmartMedicScannerImpl;
import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl;
import com.solrelia.smartmedic.core.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Also a BannerCallback: it passes itself as the callback to MainBannerAsyncTask and
 * BannerDownloadAsyncTask, and receives banner work through onExeBannerDownloadAsyncTask and
 * onSetBannerImage.
 */
public final class BackgroundScanActivity extends Activity implements BannerCallback {

    static String								TAG 		= "";

    /**
     * Id of the notification that reports finished results. showResultNotification posts it and
     * cancels SCAN_NOTIFICATION_ID, and showScanNotification does the opposite, so those two calls
     * never leave both ids posted.
     */
    private static final int					RESULT_NOTIFICATION_ID		= 123456;

    /**
     * Static, so one DBManager serves every instance in the process. onCreate creates it only
     * while it is null, and onDestroy closes its database but keeps the reference.
     */
    static DBManager 							dbManager;

    /**
     * Id of the ongoing scan notification posted by showScanNotification and cancelled by
     * showResultNotification and by code 20.
     */
    private static final int					SCAN_NOTIFICATION_ID		= 12345;

    /**
     * delayCount times delayUnit gives the toast time passed when no background scan is set: 10 ×
     * 1000 = 10000 ms. The background case uses 2 × delayUnit = 2000 ms instead.
     */
    public static long delayCount = 10L;
    public static long delayUnit = 1000L;

    /**
     * Static, so at most one custom toast exists across instances. showToast builds it only while
     * this is null, and dismissToast cancels it and clears it.
     */
    public static Toast							toast;

    /**
     * Request code for ResultLogActivity; onActivityResult reacts to this code alone.
     */
    public static final int REQUEST_CODE_RESULT_LOG = 777;

    static ReentrantLock						lock						= new ReentrantLock();

    private boolean								forceScan;
    private ProgressDialog						progressDialog;
    boolean										checkLibrary;
    boolean										fromNotification;
    private boolean								showScanDialog;
    boolean										requireUserConfirm;
    /**
     * Read from the launch intent with a default of true; code 93 uses it to decide whether the
     * rooting app name leads its message.
     */
    private boolean								hasRootingApp;
    private boolean								fromScanActivity;
    private TextView							detectedCountText;
    private TextView							scannedCountText;
    private boolean								checkUpdate;
    private TextView							descriptionText;
    /**
     * Numerator of the progress ratio in updateProgress; it is also shown as text by codes 0 and
     * 1.
     */
    int											scannedCount;
    int											detectedCount;
    private TextView							subtitleText;
    private ImageButton							retryButton;
    boolean										isSilent;
    /**
     * Copied into SmartMedicJni.checkSUFile by beforeScan just before the native root check.
     */
    private int									checkSuMode;
    boolean										cancelScan;
    private String								resultPackageList;
    /**
     * Raw list of Map entries rebuilt from dbManager; showResultNotification fills each entry in
     * place through loadBaseInfo.
     */
    ArrayList scanResultList;
    private boolean								autoFinish;
    private AlertDialog							scanResultDialog;
    private boolean								silentMode;
    private AlertDialog							scanStartDialog;
    Map											detectedPackages;
    /**
     * Replaced with a new SmartMedicScannerImpl by both beforeScan and startScan, so the scanner
     * that showScanStopDialog pauses is the one from the last of those calls.
     */
    SmartMedicScannerImpl						scanner;
    private boolean								showResultLog;
    private boolean								useManager;
    private String								scanPath;
    /**
     * Denominator of the progress ratio in updateProgress; at zero the float division gives
     * infinity or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
     */
    int											maxCount;
    private TextView							titleText;
    /**
     * Text shown after a decoded prefix in the title for codes 0 and 1. Values longer than 28
     * characters are shortened there.
     */
    String										scanTarget;
    private BannerCallback						bannerCallback;
    NotificationManager							notificationManager;
    private ImageView							progressBar;
    SmartMedicUpdater							smartMedicUpdater;
    String										packageName;
    AlertDialog									scanStopDialog;
    /**
     * Copied into SmartMedicJni.rooting_DelayExit by beforeScan before the native root check.
     */
    private int									rootingDelay;
    private String								scanId;
    private TextView							updateVersionText;
    boolean										autoUpdate;

    // Which dialog is shown when a rooted device is detected
    private boolean								rootingBlockMode			= false;
    /**
     * In beforeScan, block mode is tested before confirm mode and confirm mode before notice mode,
     * so when several are set, block mode decides.
     */
    private boolean								rootingConfirmMode			= false;
    private boolean								rootingNoticeMode			= false;

    private boolean								useScanUi					= false;
    private boolean								useDualEngine				= false;
    private boolean								useBackgroundScan			= false;
    private boolean								useBackgroundScanNotify		= false;
    String										serverUrl					= "";
    int											scanLevel					= 1;
    private int									scanMode					= 1;
    private String								focusedPackageName			= "";
    private boolean								useNotification				= true;
    private boolean								useScanToast				= true;
    private boolean								useWarning					= true;
    /**
     * This class only gives these three their false defaults; runChecks reads them to decide on
     * the spinner, the package download and the library update.
     */
    boolean										updateNeeded				= false;
    boolean										needDownload				= false;
    boolean										forceUpdate					= false;
    /**
     * Tested by showScanStopDialog so that only an active scan is paused.
     */
    boolean										scanActive					= false;
    /**
     * Volatile because beforeScan polls it in a loop while other code may set it. The loop in
     * beforeScan ends only once this is true.
     */
    volatile boolean							scanFinished				= false;
    public String								rootingBlockMessage			= "";
    public String								rootingConfirmMessage		= "";
    public String								rootingNoticeMessage		= "";
    public String								dialogTitle					= "";
    private boolean								backgroundScan				= false;
    private boolean								showAbout					= false;
    private boolean								backEnabled					= false;
    private boolean								useCustomToast				= true;
    /**
     * Set by broadcastResult and onActivityResult so that startScan does not overwrite an already
     * delivered result with 1000.
     */
    public boolean								resultDelivered				= false;
    public boolean								forceRoot					= false;
    private boolean								sendMalwareReport			= false;
    private String								reportData					= "";
    boolean										isProfileType				= false;
    String										profileXmlData				= "";
    private boolean								useLibrary					= true;
    String										rootingAppName				= "";

    /**
     * The scan steps post their integer codes here with sendEmptyMessage and
     * sendEmptyMessageDelayed; handleMessage is the switch that gives each code its effect.
     */
    final BackgroundScanHandler handler = new BackgroundScanHandler(this);

    /**
     * The dialog codes share one pattern: show the dialog while the activity is alive, or, once it
     * is finishing, pass the same text to BackgroundScan with its own code (200→1250, 92→1240, 93,
     * 94 and 98→1200, 95→1220, 96→1210). Codes 0, 1 and 3 touch views that exist only after the
     * scan-screen branch of onCreate has run.
     */
    void handleMessage(final Message msg) {
        switch (msg.what) {
            case 20:
            {
                // Code 20 is posted two seconds after showScanNotification when
                // useBackgroundScanNotify is set. It withdraws both the scan and the result
                // notification.
                notificationManager = (NotificationManager) getSystemService(TextDecoder.decode(""));
                if (notificationManager != null) {
                    notificationManager.cancel(SCAN_NOTIFICATION_ID);
                    notificationManager.cancel(RESULT_NOTIFICATION_ID);
                }
                break;
            }
            case 200:
            {
                // Code 200 comes from startScan when useManager is set on KitKat or later and a
                // secure or external display is present; no scan is started in that case.
                final String message = getString(getResourceId(TextDecoder.decode(""), StringCipher.decode("")));
                final String title = getString(getResourceId(TextDecoder.decode(""), StringCipher.decode("")));
                final AlertDialog dialog = new AlertDialog.Builder(BackgroundScanActivity.this).setTitle(title).setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(getString(getResourceId(TextDecoder.decode(""), StringCipher.decode(""))),
                        new ManagerDialogListener(BackgroundScanActivity.this)).create();
                if (!isFinishing() && dialog != null) {
                    // The pending scan toast is cancelled before the dialog appears, and the same
                    // step comes before every dialog below.
                    dismissToast();
                    dialog.show();
                } else if (isFinishing()) {
                    // A finishing activity does not show the dialog; the message goes to the
                    // BackgroundScan screen with code 1250 instead.
                    openBackgroundScanDialog(1250, message);
                }
                break;
            }
            case 0:
            {
                // Codes 0 and 1 differ only in that 0 also refreshes the detected count; both
                // first resize the progress bar.
                updateProgress();

                String shortSubTitle 						= scanTarget;

                // A null target gives an empty title suffix instead of a null concatenation.
                if (scanTarget == null) {
                    shortSubTitle 						= "";
                } else {
                    final int subTitleLength = scanTarget.length();
                    // Targets over 28 characters keep their first 10 and last 15 characters around
                    // a decoded separator: a 40-character target becomes characters 0–9, the
                    // separator, then characters 25–39.
                    if (subTitleLength > 28) {
                        shortSubTitle 					= scanTarget.substring(0, 10) + TextDecoder.decode("") + scanTarget.substring(subTitleLength - 15);
                    }
                }
                titleText.setText(StringCipher.decode("") + shortSubTitle);
                scannedCountText.setText(TextDecoder.decode("") + scannedCount);
                detectedCountText.setText(StringCipher.decode("") + detectedCount);
                break;
            }
            case 1:
            {
                // Same shortening as code 0, without touching the detected count.
                updateProgress();

                String shortSubTitle 						= scanTarget;

                if (scanTarget == null) {
                    shortSubTitle 						= "";
                } else {
                    final int subTitleLength = scanTarget.length();
                    if (subTitleLength > 28) {
                        shortSubTitle 					= scanTarget.substring(0, 10) + TextDecoder.decode("") + scanTarget.substring(subTitleLength - 15);
                    }
                }

                titleText.setText(StringCipher.decode("") + shortSubTitle);
                scannedCountText.setText(TextDecoder.decode("") + scannedCount);
                break;
            }
            case 2:
            {
                break;
            }
            case 3:
            {
                // Code 3 re-enables the retry button, which exists only on the scan screen.
                retryButton.setEnabled(true);
                break;
            }
            case 4:
            {
                final AlertDialog applicationExitDialog = new AlertDialog.Builder(BackgroundScanActivity.this)
                    .setTitle(StringCipher.decode(""))
                    .setMessage(TextDecoder.decode("")).setCancelable(false)
                    .setPositiveButton(StringCipher.decode(""),
                        new ExitDialogListener(BackgroundScanActivity.this)).create();

                // The exit dialog's listener is ExitDialogListener; it is not cancelable, so the
                // button is the one way out of it.
                if (!isFinishing() && applicationExitDialog != null) {
                    applicationExitDialog.show();
                }
                break;
            }
            case 5:
            {
                // Code 5 comes from startScan when neither isSilent nor cancelScan is set. It
                // shows toast 5, returns 1000 and closes the activity.
                Global.ToastMessage(getApplicationContext(), 5);
                setResult(1000);
                dismissToast();
                finish();
                break;
            }
            case 6:
            {
                // Code 6 shows the button-less start dialog; code 11 dismisses it.
                showScanStartDialog();
                break;
            }
            case 9:
            {
                Global.ToastMessage(getApplicationContext(), 9);
                break;
            }
            case 10:
            {
                // Code 10 builds a fresh spinner each time and replaces the stored reference.
                // runChecks posts it before updating and posts code 11 afterwards to close it.
                progressDialog = new ProgressDialog(BackgroundScanActivity.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(TextDecoder.decode(""));

                if (!isFinishing() && progressDialog != null) {
                    progressDialog.show();
                }
                break;
            }
            case 11:
            {
                // Code 11 closes both the spinner and the scan start dialog, so one code ends any
                // waiting UI.
                if (progressDialog != null && !isFinishing()) {
                    progressDialog.dismiss();
                }

                if (scanStartDialog != null && !isFinishing()) {
                    scanStartDialog.dismiss();
                }
                break;
            }
            case 12:
            {
                // With the custom toast enabled, code 12 is a toast; otherwise it opens a spinner
                // that code 11 can close.
                if (useCustomToast) {
                    Global.ToastMessage(getApplicationContext(), 12);
                } else {
                    progressDialog = new ProgressDialog(BackgroundScanActivity.this);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage(StringCipher.decode(""));

                    if (!isFinishing() && progressDialog != null) {
                        progressDialog.show();
                    }
                }
                break;
            }
            case 13:
            {
                // Codes 13 and 9 come from runChecks when no update was needed and Util.getState
                // differs from the decoded value it is compared with.
                Global.ToastMessage(getApplicationContext(), 13);
                break;
            }
            case 14:
            {
                Global.ToastMessage(getApplicationContext(), 14);
                break;
            }
            case 15:
            {
                Global.ToastMessage(getApplicationContext(), 15);
                break;
            }
            case 92:
            {
                // Code 92 comes from beforeScan when Util.checkEnvironment fails in a non-silent
                // run.
                final String environmentMessage = getString(getResourceId(StringCipher.decode(""), TextDecoder.decode("")));
                final AlertDialog environmentDialog = new AlertDialog.Builder(BackgroundScanActivity.this)
                    .setTitle(dialogTitle).setMessage(environmentMessage).setCancelable(false)
                    .setPositiveButton(getString(getResourceId(StringCipher.decode(""), TextDecoder.decode(""))),
                        new EnvironmentErrorListener(BackgroundScanActivity.this)).create();

                if (!isFinishing() && environmentDialog != null) {
                    dismissToast();
                    environmentDialog.show();
                } else if (isFinishing()) {
                    openBackgroundScanDialog(1240, environmentMessage);
                }
                break;
            }
            case 93:
            {
                // Code 93 comes from beforeScan when scanNative's result parses to 4. With
                // hasRootingApp the text is the resolved rooting app name, a decoded separator and
                // a resource string; otherwise it is only the resource string.
                final String edpChkMsg = hasRootingApp ? rootingAppName + StringCipher.decode("") + getString(getResourceId(TextDecoder.decode(""), StringCipher.decode("")))
                    : getString(getResourceId(TextDecoder.decode(""), StringCipher.decode("")));
                final AlertDialog enrDialog = new AlertDialog.Builder(BackgroundScanActivity.this)
                    .setTitle(dialogTitle)
                    .setMessage(edpChkMsg)
                    .setCancelable(false)
                    .setPositiveButton(getString(getResourceId(TextDecoder.decode(""), StringCipher.decode(""))),
                        new RootingDialogListener(BackgroundScanActivity.this)).create();

                if (!isFinishing() && enrDialog != null) {
                    dismissToast();
                    enrDialog.show();
                } else if (isFinishing()) {
                    openBackgroundScanDialog(1200, edpChkMsg);
                }
                break;
            }
            case 94:
            {
                // Code 94 comes from beforeScan when the native result parses to 3.
                final String noUpdateMessage = getString(getResourceId(TextDecoder.decode(""), StringCipher.decode("")));
                final AlertDialog noUpdateDialog = new AlertDialog.Builder(BackgroundScanActivity.this)
                    .setTitle(dialogTitle).setMessage(noUpdateMessage).setCancelable(false)
                    .setPositiveButton(getString(getResourceId(TextDecoder.decode(""), StringCipher.decode(""))),
                        new RootingDialogListener(BackgroundScanActivity.this)).create();

                if (!isFinishing() && noUpdateDialog != null) {
                    dismissToast();
                    noUpdateDialog.show();
                } else if (isFinishing()) {
                    openBackgroundScanDialog(1200, noUpdateMessage);
                }
                break;
            }
            case 95:
            {
                // Code 95 is the notice-mode dialog. It has a single button handled by
                // NotifyDialogListener.
                final AlertDialog noticeDialog = new AlertDialog.Builder(BackgroundScanActivity.this)
                    .setTitle(dialogTitle)
                    .setMessage(rootingNoticeMessage)
                    .setCancelable(false)
                    .setPositiveButton(getString(getResourceId(TextDecoder.decode(""), StringCipher.decode(""))),
                        new NotifyDialogListener(BackgroundScanActivity.this)).create();

                if (!isFinishing() && noticeDialog != null) {
                    dismissToast();
                    noticeDialog.show();
                } else if (isFinishing()) {
                    openBackgroundScanDialog(1220, rootingNoticeMessage);
                }
                break;
            }
            case 96:
            {
                // Code 96 is the confirm-mode dialog. Its two listeners decide between going on
                // and cancelling while beforeScan waits for scanFinished.
                final AlertDialog messageDialog = new AlertDialog.Builder(BackgroundScanActivity.this)
                    .setTitle(dialogTitle)
                    .setMessage(rootingConfirmMessage)
                    .setCancelable(false)
                    .setPositiveButton(getString(getResourceId(TextDecoder.decode(""), StringCipher.decode(""))),
                        new ConfirmYesListener(BackgroundScanActivity.this))
                    .setNegativeButton(getString(getResourceId(TextDecoder.decode(""), StringCipher.decode(""))),
                        new BackgroundScanCancelListener(BackgroundScanActivity.this)).create();

                if (!isFinishing() && messageDialog != null) {
                    dismissToast();
                    messageDialog.show();
                } else if (isFinishing()) {
                    openBackgroundScanDialog(1210, rootingConfirmMessage);
                }
                break;
            }
            case 97:
            {
                // Code 97 ends a run. When reporting is enabled and reportData is non-empty, a
                // MalwareSendThread first receives the refreshed detection list.
                if (sendMalwareReport && reportData != null && !reportData.equalsIgnoreCase("")) {
                    ArrayList reportList = dbManager.renewalVList(getPackageManager(), dbManager.getVList());
                    new MalwareSendThread(getApplicationContext(), reportData, reportList).start();
                }

                dismissToast();

                final PackageManager pm = getApplicationContext().getPackageManager();
                // The list is rebuilt from dbManager again. One or more entries lead to the result
                // dialog; none returns and broadcasts 1000 and closes the activity.
                scanResultList = dbManager.renewalVList(pm, dbManager.getVList());
                if (scanResultList != null && scanResultList.size() >= 1) {
                    showScanResultDialog();
                } else {
                    setResult(1000);
                    broadcastResult(1000);
                    finish();
                }
                break;
            }
            case 98:
            {
                // Code 98 is the block-mode dialog; beforeScan has already returned false for this
                // run.
                final AlertDialog blockDialog = new AlertDialog.Builder(BackgroundScanActivity.this).setTitle(dialogTitle).setMessage(rootingBlockMessage)
                    .setCancelable(false)
                    .setPositiveButton(getString(getResourceId(TextDecoder.decode(""), StringCipher.decode(""))),
                        new RootingDialogListener(BackgroundScanActivity.this)).create();
                if (!isFinishing() && blockDialog != null) {
                    dismissToast();
                    blockDialog.show();
                } else if (isFinishing()) {
                    openBackgroundScanDialog(1200, rootingBlockMessage);
                }
                break;
            }
            case 99:
            {
                // Code 99 closes the activity with result 1100, the only place that code is set.
                setResult(1100);
                finish();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Sets resultDelivered so that startScan keeps this code instead of writing 1000. The
     * broadcast is sent only in background-scan mode with Global.useBroadcast.
     */
    void broadcastResult(final int resultCode) {
        setResult(resultCode);
        resultDelivered = true;

        if (Global.bBackgroundScan == 1 && Global.useBroadcast) {
            ScanNotifier.sendResultBroadcast(this, resultCode);
        }
    }

    /**
     * Kept in scanStartDialog so that code 11 can dismiss it. It has no buttons and cannot be
     * cancelled, so that dismissal is how this class closes it.
     */
    public void showScanStartDialog() {
        scanStartDialog = new AlertDialog.Builder(BackgroundScanActivity.this).setTitle("")
                .setMessage(getString(getResourceId(StringCipher.decode(""), TextDecoder.decode("")))).setCancelable(false).create();
        if (!isFinishing() && scanStartDialog != null) {
            scanStartDialog.show();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Reset before super.onCreate and before SmartMedic.init runs below.
        Constants.product_version = "";

        super.onCreate(savedInstanceState);
        // Must come before setContentView, as Android requires window features to be requested
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Turns off the open animation; onPause does the same for the exit.
        overridePendingTransition(0, 0);

        final Intent intent					        = getIntent();

        // Without an intent the method returns before any field or global is set, and the activity
        // stays open.
        if (intent == null) {
            return;
        }

        useLibrary 							        = intent.getBooleanExtra(TextDecoder.decode(""), true);
        // The flag is copied into SmartMedic's static before init so that init sees it.
        SmartMedic.useLibrary 				        = useLibrary;

        try {
            // Init failures are only logged; the SmartMedicJni.loaded check below decides whether
            // to go on.
            SmartMedic.init(this);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, StringCipher.decode("") + SmartMedicJni.loaded);

        // Without the native library no scan is possible, so the caller gets 1000 and the activity
        // closes.
        if (!SmartMedicJni.loaded) {
            setResult(1000);
            finish();
            return;
        }

        if (dbManager == null) {
            dbManager 						    = DBManager.getInstance(getApplicationContext(), TextDecoder.decode(""), null, 1);
        }

        // Clears the stored detection list on each launch, so lists read later in this method hold
        // only entries inserted after this point.
        dbManager.deleteVList();

        // Resource defaults for the dialog texts; launch extras may replace them below.
        rootingBlockMessage				= getString(getResourceId(StringCipher.decode(""), TextDecoder.decode("")));
        rootingConfirmMessage			= getString(getResourceId(StringCipher.decode(""), TextDecoder.decode("")));
        rootingNoticeMessage			= getString(getResourceId(StringCipher.decode(""), TextDecoder.decode("")));
        dialogTitle						= getString(getResourceId(StringCipher.decode(""), TextDecoder.decode("")));

        // Read here because the scan-screen block below picks its version label from it; the field
        // is read again later in the method.
        useDualEngine					= intent.getBooleanExtra(StringCipher.decode(""), false);

        // Created before the scan screen, which shows its server version, file path and local
        // version.
        smartMedicUpdater 					        = new SmartMedicUpdaterImpl(this);

        useScanUi					    	= intent.getBooleanExtra(TextDecoder.decode(""), false);
        // Global.bShowAbout is fixed only further down this method, so while it is still -1 this
        // branch is skipped even when useScanUi is set.
        if (useScanUi && Global.bShowAbout == 1) {
            // getIdentifier returns 0 when no resource matches, so the theme is applied only if it
            // exists.
            if (getResourceId(StringCipher.decode(""), TextDecoder.decode("")) != 0) {
                setTheme(getResourceId(StringCipher.decode(""), TextDecoder.decode("")));
            }
            setContentView(getResourceId(StringCipher.decode(""), TextDecoder.decode("")));
            final TextView appLabelTextView 		    = (TextView) findViewById(getResourceId(StringCipher.decode(""), TextDecoder.decode("")));
            final ImageView appIconImageView 		    = (ImageView) findViewById(getResourceId(StringCipher.decode(""), TextDecoder.decode("")));
            final RelativeLayout scanLayout 		    = (RelativeLayout) findViewById(getResourceId(StringCipher.decode(""), TextDecoder.decode("")));

            appLabelTextView.setText(CommonUtil.getAppLable(getApplicationContext()));
            appIconImageView.setImageDrawable(getApplicationInfo().loadIcon(getPackageManager()));

            // Tapping the scan area goes to ScanLayoutClickListener.
            scanLayout.setOnClickListener(new ScanLayoutClickListener(BackgroundScanActivity.this));

            bannerCallback = BackgroundScanActivity.this;

            VLog.d(TAG, StringCipher.decode("") + CommonUtil.getConnectivityStatus(getApplicationContext()));

            // Banners are requested only with connectivity; the task reports back through this
            // activity's BannerCallback methods.
            if (CommonUtil.getConnectivityStatus(getApplicationContext())) {
                new MainBannerAsyncTask(bannerCallback, getApplicationContext()).execute(0);
            }

            descriptionText	    		= (TextView) findViewById(getResourceId(TextDecoder.decode(""), StringCipher.decode("")));
            subtitleText	    	    = (TextView) findViewById(getResourceId(TextDecoder.decode(""), StringCipher.decode("")));
            progressBar	    	    	= (ImageView) findViewById(getResourceId(StringCipher.decode(""), TextDecoder.decode("")));
            titleText	    	    	= (TextView) findViewById(getResourceId(TextDecoder.decode(""), StringCipher.decode("")));
            scannedCountText			= (TextView) findViewById(getResourceId(StringCipher.decode(""), TextDecoder.decode("")));
            detectedCountText			= (TextView) findViewById(getResourceId(TextDecoder.decode(""), StringCipher.decode("")));
            retryButton	    	    	= (ImageButton) findViewById(getResourceId(StringCipher.decode(""), TextDecoder.decode("")));

            // The dual engine shows the updater's server version; otherwise the version label is
            // hidden.
            if (useDualEngine) {
                updateVersionText		= (TextView) findViewById(getResourceId(TextDecoder.decode(""), StringCipher.decode("")));

                if (updateVersionText != null) {
                    updateVersionText.setText(TextDecoder.decode("") + smartMedicUpdater.getServerVersion());
                }
            } else {
                updateVersionText		= (TextView) findViewById(getResourceId(StringCipher.decode(""), TextDecoder.decode("")));
                if (updateVersionText != null) {
                    updateVersionText.setVisibility(View.GONE);
                }
            }

            subtitleText.setText(StringCipher.decode("") + smartMedicUpdater.getFilePath());
            descriptionText.setText(TextDecoder.decode("") + smartMedicUpdater.getLocalVersion());

            // Back presses are honoured only when the scan screen was built here.
            backEnabled  = true;
        }

        fromNotification = intent.getBooleanExtra(StringCipher.decode(""), false);

        checkUpdate							= intent.getBooleanExtra(TextDecoder.decode(""), true);
        checkLibrary						= intent.getBooleanExtra(StringCipher.decode(""), true);
        autoUpdate							= intent.getBooleanExtra(TextDecoder.decode(""), true);
        autoFinish							= intent.getBooleanExtra(StringCipher.decode(""), true);
        checkSuMode							= intent.getIntExtra(TextDecoder.decode(""), 0);
        isSilent							= intent.getBooleanExtra(StringCipher.decode(""), false);
        cancelScan							= intent.getBooleanExtra(TextDecoder.decode(""), false);
        silentMode							= intent.getBooleanExtra(StringCipher.decode(""), false);
        sendMalwareReport					= intent.getBooleanExtra(TextDecoder.decode(""), false);
        // May be null; code 97 checks for null and empty before any report is sent.
        reportData							= intent.getStringExtra(StringCipher.decode(""));
        isProfileType						= intent.getBooleanExtra(TextDecoder.decode(""), false);
        profileXmlData						= intent.getStringExtra(StringCipher.decode(""));

        requireUserConfirm					= intent.getBooleanExtra(TextDecoder.decode(""), true);
        forceScan							= intent.getBooleanExtra(StringCipher.decode(""), false);

        showResultLog						= intent.getBooleanExtra(TextDecoder.decode(""), false);

        forceRoot							= intent.getBooleanExtra(StringCipher.decode(""), false);

        rootingBlockMode					= intent.getBooleanExtra(TextDecoder.decode(""), false);
        rootingConfirmMode					= intent.getBooleanExtra(StringCipher.decode(""), false);
        rootingNoticeMode					= intent.getBooleanExtra(TextDecoder.decode(""), false);

        // Each resource text is replaced only when the launch supplies an extra for it.
        if (intent.getStringExtra(StringCipher.decode("")) != null) {
            rootingBlockMessage = intent.getStringExtra(TextDecoder.decode(""));
        }

        if (intent.getStringExtra(StringCipher.decode("")) != null) {
            rootingConfirmMessage = intent.getStringExtra(TextDecoder.decode(""));
        }

        if (intent.getStringExtra(StringCipher.decode("")) != null) {
            rootingNoticeMessage = intent.getStringExtra(TextDecoder.decode(""));
        }

        packageName							= intent.getStringExtra(StringCipher.decode(""));

        fromScanActivity 					= intent.getBooleanExtra(TextDecoder.decode(""), false);
        showScanDialog 						= intent.getBooleanExtra(StringCipher.decode(""), true);
        // Defaults to true, so code 93 leads with the rooting app name unless the caller turns
        // this off.
        hasRootingApp 						= intent.getBooleanExtra(TextDecoder.decode(""), true);

        useDualEngine                       = intent.getBooleanExtra(StringCipher.decode(""), false);

        useNotification						= intent.getBooleanExtra(TextDecoder.decode(""), true);
        useScanToast			            = intent.getBooleanExtra(StringCipher.decode(""), true);
        useWarning				            = intent.getBooleanExtra(TextDecoder.decode(""), true);

        // Defaults to the field's own value, false.
        backgroundScan						= intent.getBooleanExtra(StringCipher.decode(""), backgroundScan);

        serverUrl							= intent.getStringExtra(TextDecoder.decode(""));

        scanLevel 							= intent.getIntExtra(StringCipher.decode(""), 1);
        scanMode 							= intent.getIntExtra(TextDecoder.decode(""), 1);

        rootingDelay 						= intent.getIntExtra(StringCipher.decode(""), 0);
        useManager							= intent.getBooleanExtra(TextDecoder.decode(""), false);

        focusedPackageName			        = intent.getStringExtra(StringCipher.decode(""));

        // When present, the value is handed to setUpdateServerUrl before any update runs.
        if (focusedPackageName != null) {
            smartMedicUpdater.setUpdateServerUrl(focusedPackageName);
        }

        useBackgroundScan					= intent.getBooleanExtra(TextDecoder.decode(""), false);
        useBackgroundScanNotify				= intent.getBooleanExtra(StringCipher.decode(""), false);

        final Context applicationContext = getApplicationContext();
        // If the library is installed, existence of a file under the library dir decides;
        // otherwise SmartMedic.isLibraryReady does.
        boolean isLibExist       = SmartMedic.isLibraryInstalled(getApplicationContext()) ? (new File(CommonUtil.getLibraryDir(applicationContext)
            + TextDecoder.decode("")))
            .exists() : SmartMedic.isLibraryReady(getApplicationContext());
        VLog.d(TAG, StringCipher.decode("") + isLibExist);
        // With the library present, the dual engine and automatic updates are switched off for
        // this launch.
        if (isLibExist) {
            useDualEngine       = false;
            autoUpdate          = false;

            VLog.d(TAG, TextDecoder.decode(""));
        }

        // The dual engine always runs as a background scan.
        if (useDualEngine) {
            backgroundScan = true;
        }

        // Global.bBackgroundScan is -1 until the first launch in the process fixes it to 1 or 0;
        // later launches keep that value whatever their extras say.
        if (Global.bBackgroundScan == -1) {
            if (backgroundScan) {
                Global.bBackgroundScan = 1;
            } else {
                Global.bBackgroundScan = 0;
            }
        }

        showAbout						        	= intent.getBooleanExtra(StringCipher.decode(""), true);
        // An extra is removed from the launch intent, so a later getIntent on this activity no
        // longer carries it.
        intent.removeExtra(TextDecoder.decode(""));

        // Like bBackgroundScan, bShowAbout is fixed once per process, and bDualEngine can be set
        // only in that same first pass.
        if (Global.bShowAbout == -1) {
            if (showAbout) {
                Global.bShowAbout = 1;
            } else {
                Global.bShowAbout = 0;
            }
            if (useDualEngine) {
                Global.bDualEngine = true;
            }
        }

        useCustomToast					    = intent.getBooleanExtra(StringCipher.decode(""), true);

        // Unlike the tri-state globals, these two are overwritten on every launch.
        Global.bShowToast				    = useScanToast;
        Global.bShowWarning				    = useWarning;

        if (Global.debug) {
            Log.d(TAG, TextDecoder.decode("") + checkUpdate);
            Log.d(TAG, StringCipher.decode("") + checkLibrary);
            Log.d(TAG, TextDecoder.decode("") + autoUpdate);
            Log.d(TAG, StringCipher.decode("") + autoFinish);
            Log.d(TAG, TextDecoder.decode("") + checkSuMode);
            Log.d(TAG, StringCipher.decode("") + isSilent);
            Log.d(TAG, TextDecoder.decode("") + cancelScan);
            Log.d(TAG, StringCipher.decode("") + this.silentMode);
            Log.d(TAG, TextDecoder.decode("") + requireUserConfirm);
            Log.d(TAG, StringCipher.decode("") + forceScan);
            Log.d(TAG, TextDecoder.decode("") + showResultLog);
            Log.d(TAG, StringCipher.decode("") + fromScanActivity);
            Log.d(TAG, TextDecoder.decode("") + showScanDialog);
            Log.d(TAG, StringCipher.decode("") + hasRootingApp);
            Log.d(TAG, TextDecoder.decode("") + useNotification);
            Log.d(TAG, StringCipher.decode("") + useScanToast);
            Log.d(TAG, TextDecoder.decode("") + useWarning);
            Log.d(TAG, StringCipher.decode("") + useScanToast);
            Log.d(TAG, TextDecoder.decode("") + useScanUi);
            Log.d(TAG, StringCipher.decode("") + useBackgroundScan);
            Log.d(TAG, TextDecoder.decode("") + useBackgroundScanNotify);
            Log.d(TAG, StringCipher.decode("") + useCustomToast);
            Log.d(TAG, TextDecoder.decode("") + sendMalwareReport);
            Log.d(TAG, StringCipher.decode("") + reportData);
            Log.d(TAG, TextDecoder.decode("") + useLibrary);
            Log.d(TAG, StringCipher.decode("") + isProfileType);
        }

        // Normalises null to the empty string so that later intents and comparisons get a non-null
        // value.
        if (packageName == null || packageName.equals("")) {
            packageName						= "";
        }

        // With no scan screen and a packageName other than the decoded value, the user gets a
        // toast and the ongoing scan notification. Otherwise only CommonUtil.isRunFgOrBg records
        // whether the launch came from the scan activity.
        if (!useScanUi && !TextDecoder.decode("").equals(packageName)) {
            if (useCustomToast) {
                if (Global.bBackgroundScan == 1) {
                    // Background scans pass 2 × 1000 = 2000 ms; others pass delayCount ×
                    // delayUnit, 10000 ms with the defaults.
                    showToast(getResourceId(StringCipher.decode(""), TextDecoder.decode("")), (int) (2L * delayUnit));
                } else {
                    showToast(getResourceId(StringCipher.decode(""), TextDecoder.decode("")), (int) (delayCount * delayUnit));
                }
            } else {
                if (Global.bShowToast) {
                    Toast.makeText(this, getString(getResourceId(StringCipher.decode(""), TextDecoder.decode(""))), Toast.LENGTH_SHORT).show();
                }
            }
            showScanNotification();
        } else {
            CommonUtil.isRunFgOrBg = fromScanActivity;
        }

        // With autoFinish, confirm mode becomes the default when no rooting mode was chosen.
        // forceRoot adds block mode, which beforeScan tests first.
        if (autoFinish) {
            if (!rootingBlockMode && !rootingConfirmMode && !rootingNoticeMode) {
                rootingConfirmMode			                = true;
            }

            if (forceRoot) {
                rootingBlockMode		                    = true;
            }
        }

        if (this.silentMode) {
            scanPath = "";
        } else {
            scanPath = "";
        }

        scanId 								= intent.getStringExtra(StringCipher.decode(""));
        resultPackageList					= intent.getStringExtra(TextDecoder.decode(""));

        // A result list that contains the decoded separator is stored under scanId unless that id
        // is already present, so a repeated launch adds no duplicate. Code 97 then shows it, and
        // onCreate stops here.
        if (resultPackageList != null && !"".equals(resultPackageList)
                && resultPackageList.indexOf(StringCipher.decode("")) > -1) {
            if (!dbManager.checkVList(scanId)) {
                dbManager.insertVList("", scanId, resultPackageList, TextDecoder.decode(""));
            }

            handler.sendEmptyMessage(97);
            return;
        }

        if (Global.debug) {
            Log.d(TAG, StringCipher.decode("") + Global.bShowAbout);
            Log.d(TAG, TextDecoder.decode("") + CommonUtil.isRun);
        }

        // When neither scan-activity flag is set and there is no scan screen, the work goes to
        // BackgroundScanWorkThread. With backgroundScan and no autoFinish the activity is first
        // finished with 1000, yet the thread is still started. An OutOfMemoryError while creating
        // or starting it ends the activity with 1000.
        if (!CommonUtil.isRunFromScanActivity && !CommonUtil.isRunFromBackgroundScanActivity && !useScanUi) {
            if (!autoFinish && backgroundScan) {
                setResult(1000);
                finish();
            }

            try {
                new BackgroundScanWorkThread(BackgroundScanActivity.this).start();
                return;
            } catch (final OutOfMemoryError e) {
                setResult(1000);
                finish();
                return;
            }
        }

        try {
            // Failures are only logged and leave scanResultList as it was, null on a fresh
            // instance.
            final PackageManager pm = getApplicationContext().getPackageManager();
            scanResultList = dbManager.renewalVList(pm, dbManager.getVList());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When code 97 is handled after this finish, showScanResultDialog finds the activity
        // finishing and skips its own dialog, so only the notification or the BackgroundScan
        // screen remains.
        if (scanResultList != null && scanResultList.size() > 0) {
            handler.sendEmptyMessage(97);
            finish();
        }

        // With the about flag fixed at 0, nothing is shown and the caller gets 1000.
        if (Global.bShowAbout == 0) {
            setResult(1000);
            finish();
            return;
        }

        if (!useScanUi) {
            setResult(1000);
            finish();
        }
    }

    /**
     * Dismisses dialogs that may still be attached before the window goes. dbManager is static, so
     * closing it here affects every instance in the process.
     */
    @Override
    protected void onDestroy() {
        VLog.d(TAG, StringCipher.decode(""));

        if (scanStopDialog != null) {
            scanStopDialog.dismiss();
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (dbManager != null) {
            dbManager.closeDatabase();
        }

        super.onDestroy();
    }

    /**
     * Fills the given map in place and returns that same map. It reads the package name from one
     * key and adds the APK path, the APK size in bytes (from the file channel) and the app label.
     * If the package lookup or file read throws, the exception is logged and the map comes back
     * with only the keys written before the failure.
     */
    Map loadBaseInfo(final Map itemMap) {
        final String itemPackageName = (String) itemMap.get(StringCipher.decode(""));
        try {
            ApplicationInfo applicationInfo = getPackageManager().getPackageInfo(itemPackageName, 0).applicationInfo;
            itemMap.put(TextDecoder.decode(""), applicationInfo.sourceDir);
            final FileInputStream inputStream = new FileInputStream(applicationInfo.sourceDir);
            final long size = inputStream.getChannel().size();
            itemMap.put(StringCipher.decode(""), String.valueOf(size));
            itemMap.put(TextDecoder.decode(""), applicationInfo.loadLabel(getPackageManager()).toString());
            inputStream.close();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return itemMap;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Opens ResultLogActivity with request code 777; onActivityResult passes its result on.
     */
    final void openResultLog() {
        final Intent notificationIntent 	= new Intent(BackgroundScanActivity.this, ResultLogActivity.class);
        notificationIntent.putExtra(TextDecoder.decode(""), packageName);
        notificationIntent.putExtra(StringCipher.decode(""), false);
        startActivityForResult(notificationIntent, REQUEST_CODE_RESULT_LOG);
    }

    /**
     * The result-log screen's result code becomes this activity's result, and the activity closes.
     * Other request codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == REQUEST_CODE_RESULT_LOG) {
            setResult(resultCode);
            resultDelivered = true;
            finish();
        }
    }

    /**
     * Back is ignored unless the scan screen was built in onCreate.
     */
    @Override
    public void onBackPressed() {
        if (backEnabled) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        // Suppresses the exit animation, matching the call in onCreate.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Holds CommonUtil.checkRootLock for the whole body, so runs in other threads that take the
     * same lock wait for each other. Each update step posts code 11 to close any spinner, and a
     * silent run skips every visible step except the package download.
     */
    void runChecks(final boolean silent) {
        // The unlock in finally releases the lock even when an updater call throws an unchecked
        // exception.
        CommonUtil.checkRootLock.lock();
        try {
            VLog.d(TAG, StringCipher.decode("") + silent);
            if (checkUpdate && updateNeeded && !silent) {
                // The spinner is posted, then the thread sleeps one second so the spinner has a
                // chance to appear before the update work starts.
                handler.sendEmptyMessage(10);
                try {
                    Thread.sleep(1000L);
                } catch (final InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // A NetworkNotAvailableException is only logged, and code 11 is posted either way so
            // the spinner does not stay open.
            if (needDownload) {
                try {
                    smartMedicUpdater.updatePackages();
                } catch (final NetworkNotAvailableException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(11);
            }

            // Signatures are refreshed only for the dual engine in a visible run with library
            // checks enabled.
            if (useDualEngine && !silent && checkLibrary) {
                smartMedicUpdater.updateSignatures();
            }

            // Same handling as the package download: failures are logged and code 11 is still
            // posted.
            if (forceUpdate && !silent) {
                try {
                    smartMedicUpdater.updateLibrary();
                } catch (final NetworkNotAvailableException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(11);
            }

            if (checkUpdate && updateNeeded && !silent) {
                handler.sendEmptyMessage(11);
            }

            try {
                // Toasts 13 and 9 tell the user no update ran. Any exception from Util.getState or
                // the comparisons is swallowed so it cannot skip the unlock.
                if (!updateNeeded && checkUpdate && checkLibrary && !silent
                        && !Util.getState().equals(TextDecoder.decode(""))) {
                    handler.sendEmptyMessage(13);
                }

                if (!updateNeeded && checkUpdate && autoUpdate && !silent
                        && !Util.getState().equals(StringCipher.decode(""))) {
                    handler.sendEmptyMessage(9);
                }
            } catch (final Exception ignore) {
            }

        } finally {
            CommonUtil.checkRootLock.unlock();
        }
        VLog.d(TAG, TextDecoder.decode("") + silent);
    }

    /**
     * Builds a fresh scanner and either starts it or hands the run off. When neither isSilent nor
     * cancelScan is set, code 5 closes the activity and this method starts no scan itself.
     */
    final void startScan() {
        scanner 								= new SmartMedicScannerImpl(this);

        // On KitKat or later with useManager, a secure or external display stops the method before
        // any listener or scope is set, and code 200 tells the user.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && useManager) {
            if (DisplayCheck.hasSecureDisplay(this)) {
                VLog.d(TAG, StringCipher.decode(""));
                handler.sendEmptyMessage(200);
                return;
            }
            if (DisplayCheck.isExternalDisplayConnected(this)) {
                VLog.d(TAG, TextDecoder.decode(""));
                handler.sendEmptyMessage(200);
                return;
            }
        }

        scanner.setScanListener(new BackgroundScanListener(this));

        scanner.setScanScope(scanPath);

        if (!isSilent && !cancelScan) {
            handler.sendEmptyMessage(5);
        }

        // Background mode closes the activity here. An earlier result from broadcastResult or
        // onActivityResult is kept; otherwise the result becomes 1000.
        if (Global.bBackgroundScan == 1) {
            if(!resultDelivered) {
                setResult(1000);
            }
            finish();
        }

        // The silent dual-engine scan applies scanMode as its filter before starting; otherwise
        // the single scan starts.
        if (isSilent) {
            if (useDualEngine) {
                scanner.setFilterMode(scanMode);
                scanner.startDualScan();
            } else {
                scanner.startScan();
            }
        }

        // A cancelScan launch scores permissions instead of, or in addition to, the silent scan.
        if (cancelScan) {
            scanner.scorePermissions();
        }
    }

    /**
     * Posts the result notification first, so the notification appears even when the dialog is not
     * shown. In background mode the dialog is built but the BackgroundScan screen is opened
     * instead, and the method returns.
     */
    public void showScanResultDialog() {
        showResultNotification();

        scanResultDialog = new AlertDialog.Builder(BackgroundScanActivity.this)
            .setTitle(getString(getResourceId(StringCipher.decode(""), TextDecoder.decode(""))))
            .setMessage(getString(getResourceId(StringCipher.decode(""), TextDecoder.decode(""))))
            .setCancelable(false)
            .setPositiveButton(StringCipher.decode(""), new BackgroundScanEndListener(BackgroundScanActivity.this))
            .setNegativeButton(TextDecoder.decode(""), new ScanResultCancelListener(BackgroundScanActivity.this)).create();
        if (Global.bBackgroundScan == 1) {
            final Intent intent = new Intent(BackgroundScanActivity.this, BackgroundScan.class);
            intent.putExtra(StringCipher.decode(""), packageName);
            intent.putExtra(TextDecoder.decode(""), false);
            intent.putExtra(StringCipher.decode(""), useBackgroundScan);
            intent.putExtra(TextDecoder.decode(""), useBackgroundScanNotify);
            ScanNotifier.openScanScreen(BackgroundScanActivity.this, intent);
            return;
        }
        // A finishing activity, for example one that onCreate already finished, skips the dialog.
        if (!isFinishing() && scanResultDialog != null) {
            scanResultDialog.show();
        }
    }

    /**
     * Returns true when scanning may go on and false when the environment or the root check stops
     * it. In confirm or notice mode it posts the dialog and then blocks until scanFinished is set.
     */
    boolean beforeScan(final boolean silent) {
        // The environment check comes first; a silent run fails without any dialog.
        if (!Util.checkEnvironment(getApplicationContext(), true)) {
            if (!silent) {
                handler.sendEmptyMessage(92);
            }

            return false;
        }

        if (silent) {
            VLog.d(TAG, StringCipher.decode(""));
        }

        VLog.d(TAG, TextDecoder.decode(""));
        scanner = new SmartMedicScannerImpl(this);
        scanner.setScanScope(scanPath);

        // The native root check runs only with autoFinish and at least one rooting mode; otherwise
        // scanFinished is set at once and the method returns true without waiting.
        if (autoFinish && (rootingBlockMode || rootingConfirmMode || rootingNoticeMode)) {
            VLog.d(TAG, StringCipher.decode(""));
            SmartMedicJni.checkSUFile 					= checkSuMode;
            SmartMedicJni.rooting_DelayExit 			= rootingDelay;
            final String[] array = new String[2];

            // scanNative fills the two-element array; only its first slot is read here, as the
            // rooting app name.
            String result = scanner.scanNative(showScanDialog, array);

            VLog.d(TAG, TextDecoder.decode(""));
            // Unless Global.checkRootProcess is set, one decoded result value is replaced by
            // another before the checks below.
            if (!Global.checkRootProcess && StringCipher.decode("").equals(result)) {
                result 						= TextDecoder.decode("");
            }

            if (StringCipher.decode("").equals(result)) {
                rootingAppName = array[0];
                if (Global.debug) {
                    Log.d(TAG, TextDecoder.decode("") + array[0]);
                }

                // The raw name from the native side is resolved through
                // CommonUtil.findRootingAppName; a null answer replaces the result with a decoded
                // value. An empty raw name leaves rootingAppName as an empty string.
                if (rootingAppName != null && !"".equals(rootingAppName)) {
                    rootingAppName = CommonUtil.findRootingAppName(BackgroundScanActivity.this, rootingAppName);
                    if (rootingAppName == null) {
                        result 					= StringCipher.decode("");
                    }
                } else {
                    rootingAppName = "";
                }
            }

            VLog.d(TAG, TextDecoder.decode(""));

            // The result must be a decimal integer string, or Integer.parseInt throws
            // NumberFormatException out of this method. Values 3 and 4 stop the run with codes 94
            // and 93; any other positive value is handled by the rooting mode; zero or less lets
            // the scan go on.
            if (Integer.parseInt(result) > 0) {
                if (Integer.parseInt(result) == 3) {
                    if (!silent) {
                        handler.sendEmptyMessage(94);
                    }
                    return false;
                }
                if (Integer.parseInt(result) == 4) {
                    if (!silent) {
                        handler.sendEmptyMessage(93);
                    }
                    return false;
                }
                // Block mode always stops the run, with code 98 shown only when not silent.
                if (rootingBlockMode) {
                    if (!silent) {
                        handler.sendEmptyMessage(98);
                    }
                    return false;
                }
                // Confirm and notice modes stop a silent run at once. A visible run posts the
                // dialog and falls through to the wait below.
                if (rootingConfirmMode) {
                    if (silent) {
                        return false;
                    }
                    handler.sendEmptyMessage(96);
                } else if (rootingNoticeMode) {
                    if (silent) {
                        return false;
                    }
                    handler.sendEmptyMessage(95);
                }
            } else {
                // A clean root check needs no dialog, so the wait below ends immediately.
                scanFinished = true;
            }
        } else {
            scanFinished = true;
        }

        VLog.d(TAG, StringCipher.decode(""));
        // Wait until the rooting dialog flow marks the check as finished
        while (!scanFinished) {
            // Polls every 300 ms and swallows interruptions, so the wait only ends once
            // scanFinished is true. Calling this method on the thread that runs handleMessage
            // would keep code 95 or 96 from being shown while this loop waits.
            try {
                Thread.sleep(300L);
            } catch (final Exception ignore) {
            }
        }

        VLog.d(TAG, TextDecoder.decode(""));
        return true;
    }

    /**
     * Pauses the scanner only while a scan is active, then asks the user; the two listeners handle
     * the answer.
     */
    public void showScanStopDialog() {
        if (scanner != null && scanActive) {
            scanner.pauseScan();
        }

        scanStopDialog = new AlertDialog.Builder(BackgroundScanActivity.this)
            .setTitle(StringCipher.decode(""))
            .setMessage(TextDecoder.decode("")).setCancelable(false)
            .setPositiveButton(StringCipher.decode(""), new BackgroundScanDismissListener(BackgroundScanActivity.this))
            .setNegativeButton(TextDecoder.decode(""), new ScanStopCancelListener(BackgroundScanActivity.this)).create();

        if (!isFinishing() && scanStopDialog != null) {
            scanStopDialog.show();
        }
    }

    /**
     * Hands a dialog message to the BackgroundScan screen when this activity can no longer show
     * one. The screen gets the package name, both background-scan flags, the message code and its
     * text.
     */
    private void openBackgroundScanDialog(int messageCode, String notifyMessage) {
        final Intent notificationIntent 	= new Intent(BackgroundScanActivity.this, BackgroundScan.class);
        notificationIntent.putExtra(StringCipher.decode(""), true);
        notificationIntent.putExtra(TextDecoder.decode(""), packageName);
        notificationIntent.putExtra(StringCipher.decode(""), false);
        notificationIntent.putExtra(TextDecoder.decode(""), useBackgroundScan);
        notificationIntent.putExtra(StringCipher.decode(""), useBackgroundScanNotify);
        notificationIntent.putExtra(TextDecoder.decode(""), messageCode);
        notificationIntent.putExtra(StringCipher.decode(""), notifyMessage);

        // Code 1200, used for the block, rooting-app and result-3 messages, also clears activities
        // above an existing BackgroundScan in the task.
        if(messageCode == 1200) {
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        ScanNotifier.openScanScreen(BackgroundScanActivity.this, notificationIntent);
    }

    /**
     * Sets the bar width to a base width times scannedCount / maxCount times density. The base is
     * 300 for 720- and 800-pixel-wide screens, 632 for 768, and 232 otherwise, with two model
     * checks between those tests. Example: 720 pixels wide, density 2, 50 of 100 scanned gives 300
     * × 0.5 × 2 = 300 px. progressBar must exist, which means the scan screen was built.
     */
    public void updateProgress() {
        DisplayMetrics dm 		= getApplicationContext().getResources().getDisplayMetrics();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) progressBar.getLayoutParams();
        // The tests run in order, so a 720- or 768-pixel screen never reaches the model checks.
        if(dm.widthPixels == 720) {
            lp.width = (int) (300.0F * ((float) scannedCount / maxCount) * dm.density);
        } else if(dm.widthPixels == 768) {
            lp.width = (int) (632.0F * ((float) scannedCount / maxCount) * dm.density);
        } else if(Build.MODEL.contains(TextDecoder.decode(""))) {
            lp.width = (int) (632.0F * ((float) scannedCount / maxCount) * dm.density);
        } else if(Build.MODEL.contains(StringCipher.decode(""))) {
            lp.width = (int) (300.0F * ((float) scannedCount / maxCount) * dm.density);
        } else if(dm.widthPixels == 800) {
            lp.width = (int) (300.0F * ((float) scannedCount / maxCount) * dm.density);
        } else {
            lp.width = (int) (232.0F * ((float) scannedCount / maxCount) * dm.density);
        }
        progressBar.setLayoutParams(lp);
    }

    /**
     * Posts the ongoing scan notification and, when asked, schedules code 20 to remove it two
     * seconds later.
     */
    private void showScanNotification() {
        final String title = getString(getResourceId(TextDecoder.decode(""), StringCipher.decode("")));
        final String message = getString(getResourceId(TextDecoder.decode(""), StringCipher.decode("")));
        final String subTitle = getString(getResourceId(TextDecoder.decode(""), StringCipher.decode("")));

        // The tap intent relaunches this activity with the current flags, so a tap restores the
        // same configuration.
        final Intent notificationIntent 	= new Intent(BackgroundScanActivity.this, BackgroundScanActivity.class);
        notificationIntent.putExtra(TextDecoder.decode(""), checkUpdate);
        notificationIntent.putExtra(StringCipher.decode(""), checkLibrary);
        notificationIntent.putExtra(TextDecoder.decode(""), autoUpdate);
        notificationIntent.putExtra(StringCipher.decode(""), autoFinish);
        notificationIntent.putExtra(TextDecoder.decode(""), silentMode);
        notificationIntent.putExtra(StringCipher.decode(""), isSilent);
        notificationIntent.putExtra(TextDecoder.decode(""), cancelScan);
        notificationIntent.putExtra(StringCipher.decode(""), requireUserConfirm);
        notificationIntent.putExtra(TextDecoder.decode(""), showResultLog);
        notificationIntent.putExtra(StringCipher.decode(""), forceScan);
        notificationIntent.putExtra(TextDecoder.decode(""), rootingConfirmMode);
        notificationIntent.putExtra(StringCipher.decode(""), rootingNoticeMode);
        notificationIntent.putExtra(TextDecoder.decode(""), useNotification);
        notificationIntent.putExtra(StringCipher.decode(""), backgroundScan);
        notificationIntent.putExtra(TextDecoder.decode(""), useDualEngine);
        notificationIntent.putExtra(StringCipher.decode(""), useCustomToast);
        notificationIntent.putExtra(TextDecoder.decode(""), useLibrary);
        notificationIntent.putExtra(StringCipher.decode(""), showAbout);
        notificationIntent.putExtra(TextDecoder.decode(""), true);
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance instead of stacking a new one, and
        // NEW_TASK allows the launch from a notification.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with request code 0 for this
        // component, so stale extras are not reused. FLAG_IMMUTABLE is required for newer Android
        // targets.
        PendingIntent intent = PendingIntent.getActivity(BackgroundScanActivity.this, 0, notificationIntent,
            PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if(useNotification) {
            String iconType = StringCipher.decode("");

            // API 21 and later pick a different icon resource name.
            if(Build.VERSION.SDK_INT >= 21) {
                iconType = TextDecoder.decode("");
            }

            VLog.d(TAG, StringCipher.decode("") + Build.VERSION.SDK_INT);

            Notification notification = NotificationUtil.buildNotification(getApplicationContext(), intent, message, title, subTitle,
                getResourceId(TextDecoder.decode(""), iconType), useBackgroundScan, showResultLog);

            notificationManager = (NotificationManager) getSystemService(StringCipher.decode(""));
            // Posting the scan notification withdraws any result notification.
            notificationManager.notify(SCAN_NOTIFICATION_ID, notification);
            notificationManager.cancel(RESULT_NOTIFICATION_ID);
        }

        if(useBackgroundScanNotify) {
            handler.sendEmptyMessageDelayed(20, 2000L);
        }
    }

    /**
     * Fills the banner strip on the scan screen from downloaded images. The images must line up by
     * index with Global.mainBtmBanners; sizes that differ make it return without adding banners.
     */
    @Override
    public void onSetBannerImage(String type, List images) {
        // Null or empty image lists leave the layouts untouched.
        if(images == null || images.size() < 1) {
            return;
        }

        // Only one banner type, compared against a decoded value, is handled here.
        if(!type.equals(StringCipher.decode(""))) {
            return;
        }

        VLog.d(TAG, TextDecoder.decode(""));
        final LinearLayout ll = (LinearLayout)findViewById(getResourceId(StringCipher.decode(""), TextDecoder.decode("")));
        final LinearLayout bannerInfoLayout = (LinearLayout)findViewById(getResourceId(StringCipher.decode(""), TextDecoder.decode("")));

        ll.setVisibility(View.VISIBLE);
        bannerInfoLayout.setVisibility(View.VISIBLE);

        // With a max count below 1, the layouts are made visible but no banner is added to them.
        if(BannerCountHelper.getMaxCount(getApplicationContext()) >= 1) {
            if( Global.mainBtmBanners.size() != images.size() ) return;

            // The walk starts one after the last stored index, so successive screens rotate
            // through the banners.
            int start = pickStartIndex(images.size());
            final int gEndIndex = start;
            int j = 0;

            // Walk the banners from the next index round the list, skipping apps that are already installed
            do {
                // Banners whose package is already installed are skipped and do not count toward
                // the maximum.
                if(!CommonUtil.isBannerUrlPkgInstalled(getApplicationContext(),
                        ((StringHolder) Global.mainBtmBanners.get(start)).getKey())) {
                    Bitmap b = (Bitmap) images.get(start);
                    StringHolder info = (StringHolder) Global.mainBtmBanners.get(start);

                    LinearLayout banner_item_layout = (LinearLayout)getLayoutInflater().inflate(getResourceId(StringCipher.decode(""), TextDecoder.decode("")), null);

                    TextView mainText = (TextView)banner_item_layout.findViewById(getResourceId(StringCipher.decode(""), TextDecoder.decode("")));
                    TextView mainSubText = (TextView)banner_item_layout.findViewById(getResourceId(StringCipher.decode(""), TextDecoder.decode("")));
                    ImageView bannerImage = (ImageView)banner_item_layout.findViewById(getResourceId(StringCipher.decode(""), TextDecoder.decode("")));
                    if(Build.VERSION.SDK_INT >= 21) {
                        bannerImage.setClipToOutline(true);
                    }
                    mainText.setText(info.getTitle());
                    mainSubText.setText(info.getValue());
                    bannerImage.setImageBitmap(b);
                    j++;

                    banner_item_layout.setOnClickListener(new BannerItemClickListener(this, info));
                    ll.addView(banner_item_layout);
                }

                // The index is stored on every pass while exactly one banner has been added. It
                // therefore ends at the last position visited before the second banner or the end
                // of the loop: with 4 banners, start 2, max 2, and banner 3 installed, positions
                // 2, 3 and 0 are visited, and 3 is stored.
                if(j == 1) {
                    BannerCountHelper.setCurrentIndex(getApplicationContext(), start);
                }

                // Stops once the configured number of banners has been added.
                if(j >= BannerCountHelper.getMaxCount(getApplicationContext())) {
                    break;
                }

                // Wraps to 0 after the last banner; the loop ends when it comes back to the
                // starting index.
                if(++start >= images.size()) {
                    start = 0;
                }
            } while(start != gEndIndex);

            // When every banner was skipped, the strip and its info layout are hidden again.
            if(j < 1) {
                ll.setVisibility(View.GONE);
                bannerInfoLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Posts the result notification and withdraws the scan notification. Tapping it opens
     * ResultLogActivity with the current flags.
     */
    private void showResultNotification() {
        final String title = getString(getResourceId(StringCipher.decode(""), TextDecoder.decode("")));
        final String message = getString(getResourceId(StringCipher.decode(""), TextDecoder.decode("")));
        final String subTitle = getString(getResourceId(StringCipher.decode(""), TextDecoder.decode("")));

        final Intent notificationIntent = new Intent(BackgroundScanActivity.this, ResultLogActivity.class);

        // Each result entry gains its path, size and label in place, so later users of
        // scanResultList see those keys.
        if(scanResultList != null) {
            for(int index = 0; index < scanResultList.size(); index++) {
                loadBaseInfo((Map) scanResultList.get(index));
            }
        }

        notificationIntent.putExtra(StringCipher.decode(""), packageName);
        notificationIntent.putExtra(TextDecoder.decode(""), false);
        notificationIntent.putExtra(StringCipher.decode(""), checkUpdate);
        notificationIntent.putExtra(TextDecoder.decode(""), checkLibrary);
        notificationIntent.putExtra(StringCipher.decode(""), autoUpdate);
        notificationIntent.putExtra(TextDecoder.decode(""), autoFinish);
        notificationIntent.putExtra(StringCipher.decode(""), silentMode);
        notificationIntent.putExtra(TextDecoder.decode(""), isSilent);
        notificationIntent.putExtra(StringCipher.decode(""), cancelScan);
        notificationIntent.putExtra(TextDecoder.decode(""), requireUserConfirm);
        notificationIntent.putExtra(StringCipher.decode(""), showResultLog);
        notificationIntent.putExtra(TextDecoder.decode(""), forceScan);
        notificationIntent.putExtra(StringCipher.decode(""), rootingConfirmMode);
        notificationIntent.putExtra(TextDecoder.decode(""), rootingNoticeMode);
        notificationIntent.putExtra(StringCipher.decode(""), useNotification);
        notificationIntent.putExtra(TextDecoder.decode(""), useBackgroundScan);
        notificationIntent.putExtra(StringCipher.decode(""), useBackgroundScanNotify);
        notificationIntent.putExtra(TextDecoder.decode(""), useDualEngine);
        notificationIntent.putExtra(StringCipher.decode(""), backgroundScan);
        notificationIntent.putExtra(TextDecoder.decode(""), useNotification);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = PendingIntent.getActivity(BackgroundScanActivity.this, 0, notificationIntent,
            PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String iconType = StringCipher.decode("");
        if(Build.VERSION.SDK_INT >= 21) {
            iconType = TextDecoder.decode("");
        }
        Notification notification = NotificationUtil.buildNotification(getApplicationContext(), intent, message, title, subTitle,
            getResourceId(StringCipher.decode(""), iconType), useBackgroundScan, showResultLog);

        notificationManager = (NotificationManager) getSystemService(TextDecoder.decode(""));
        notificationManager.cancel(SCAN_NOTIFICATION_ID);
        notificationManager.notify(RESULT_NOTIFICATION_ID, notification);
    }

    /**
     * Builds and shows the custom toast only while the static toast is null. Later calls do
     * nothing until dismissToast clears it, which the dialog codes and code 5 do.
     */
    private void showToast(final int view, final int showTime) {
        if (Global.debug) {
            Log.d(TAG, TextDecoder.decode("") + showTime);
        }

        try {
            if (toast == null) {
                toast = new Toast(getApplicationContext());
                toast.setView(LayoutInflater.from(getApplicationContext()).inflate(view, null));

                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.show();
            }
        } catch (final OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the download on the thread pool executor, so several banner downloads can run at once
     * instead of queueing on the serial default.
     */
    @Override
    public void onExeBannerDownloadAsyncTask(String bannerType, String[] bannerUrls) {
        VLog.d(TAG, StringCipher.decode(""));
        if(bannerCallback == null) {
            bannerCallback = BackgroundScanActivity.this;
        }
        new BannerDownloadAsyncTask(getApplicationContext(), bannerType, bannerCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bannerUrls);
    }

    @Override
    public void onExeBannerDownloadAsyncTask(String bannerType, String bannerUrl) {
        // Falls back to this activity as the callback when none was stored, then wraps the single
        // URL in an array for the same task.
        if(bannerCallback == null) {
            bannerCallback = BackgroundScanActivity.this;
        }
        VLog.d(TAG, TextDecoder.decode(""));
        new BannerDownloadAsyncTask(getApplicationContext(), bannerType, bannerCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{bannerUrl});
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Reads an image from the class's resource path, a decoded prefix plus the given name. The
     * stream is closed after the drawable is built, and a close failure is only logged.
     */
    public static Drawable loadDrawable(Class resourceClass, String name) {
        InputStream stream = resourceClass.getResourceAsStream(StringCipher.decode("") + name);
        BitmapDrawable drawable = new BitmapDrawable(stream);
        try {
            stream.close();
        } catch(IOException e) {
            e.printStackTrace();
        }

        return drawable;
    }

    /**
     * Looks a resource up by type and name in this app's package. It returns 0 when nothing
     * matches, and getString or setContentView with 0 throws, so callers rely on the resource
     * existing.
     */
    public int getResourceId(final String resourceType, final String resourceKey) {
        return getResources().getIdentifier(resourceKey, resourceType, getPackageName());
    }

    // Index after the last shown banner, wrapping to the start
    private int pickStartIndex(final int size) {
        int gEndIndex = BannerCountHelper.getCurrentIndex(getApplicationContext());

        gEndIndex = gEndIndex + 1;

        // The stored index is advanced by one and wraps past the end: with size 3, a stored 2
        // gives 3, which exceeds 2, so 0 is returned; a stored 0 gives 1.
        if((size - 1) < gEndIndex) {
            gEndIndex = 0;
        }

        return gEndIndex;
    }

    /**
     * Cancels and clears the static toast so that the next showToast builds a new one.
     */
    private void dismissToast(){
        if(toast != null){
            toast.cancel();
            toast=null;
        }
    }
}
