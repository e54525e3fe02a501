package com.WellaVik.quariRen.b2b2c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.WellaVik.quariRen.b2b2c.util.BannerCountHelper;
import com.WellaVik.quariRen.b2b2c.util.CommonUtil;
import com.WellaVik.quariRen.b2b2c.util.DBManager;
import com.WellaVik.quariRen.b2b2c.util.Global;
import com.WellaVik.quariRen.b2b2c.util.NotificationUtil;
import com.WellaVik.quariRen.b2b2c.util.ScanNotifier;
import com.quariren.envstrings.EnvStringSelector;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.zendero.smartoffice.R;

/**
 * The scan results: the detected apps that are still installed (from the VList of the scan screen that
 * started it), a button that removes them one by one, and a close button. Answers its caller with a result code.
 */
public final class ResultLogActivity extends Activity {
    static final int REQUEST_CURE = 1;
    static final int START_NOTIFICATION_ID = 12345;
    static final int RESULT_NOTIFICATION_ID = 123456;

    Dialog resultDialog;
    /** The caller's key (its packageName extra). */
    String resultKey;
    NotificationManager notificationManager;
    /** The user saw the threats in the opening dialog. */
    boolean userConfirmed;
    /** An app was removed here. */
    boolean cured;
    /** Every detected app was removed: the device should restart. */
    boolean rebootRequired;
    /** Show the scan notification again when no threat is left. */
    boolean startNotification;
    List resultList = new ArrayList();
    final ResultLogHandler handler = new ResultLogHandler(this);
    private LinearLayout listLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quariren_result_log);
        Intent intent = getIntent();
        resultKey = intent.getStringExtra(BannerCountHelper.decode(""));
        startNotification = intent.getBooleanExtra(EnvStringSelector.decode(""), false);
        listLayout = (LinearLayout) findViewById(R.id.quariren_result_list);
        findViewById(R.id.quariren_result_cure).setOnClickListener(new CureAppClickListener(this));
        findViewById(R.id.quariren_result_close).setOnClickListener(new ResultLogCloseClickListener(this));
        loadResults();
        new ResultDialogHolder(this).show();
        handler.sendEmptyMessage(20);
    }

    /** The VList of the scan screen that ran last; none when no scan screen ran in this process. */
    static DBManager vList() {
        return BackgroundScanActivity.dbManager != null ? BackgroundScanActivity.dbManager : ScanActivity.dbManager;
    }

    private void loadResults() {
        DBManager db = vList();
        resultList = db == null ? new ArrayList() : db.renewalVList(getPackageManager(), db.getVList());
        listLayout.removeAllViews();
        for (Object item : resultList) {
            Map row = (Map) item;
            String pkg = (String) row.get(DBManager.PACKAGE);
            String label = CommonUtil.findRootingAppName(this, pkg);
            TextView line = new TextView(this);
            line.setText((label != null ? label : pkg) + "\n" + row.get(DBManager.INFO));
            line.setPadding(0, 8, 0, 8);
            listLayout.addView(line);
        }
    }

    /** Asks the system to uninstall the first detected app that is left. */
    void cureApp() {
        if (resultList.isEmpty()) {
            return;
        }
        String pkg = (String) ((Map) resultList.get(0)).get(DBManager.PACKAGE);
        startActivityForResult(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkg)), REQUEST_CURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CURE) {
            int before = resultList.size();
            loadResults();
            if (resultList.size() < before) {
                cured = true;
                rebootRequired = resultList.isEmpty();
            }
        }
    }

    /** Closing with threats left: asks once more. */
    void showIsCureDialog() {
        resultDialog = new AlertDialog.Builder(this).setTitle(R.string.quariren_result_title)
                .setMessage(getString(R.string.quariren_result_left, resultList.size())).setCancelable(false)
                .setPositiveButton(android.R.string.ok, new ResultLogOkClickListener(this))
                .setNegativeButton(android.R.string.cancel, new ResultLogCancelClickListener(this)).create();
        if (!isFinishing()) {
            resultDialog.show();
        }
    }

    /** The notification that leads back to this log. */
    void runResultLogNotification() {
        notify(RESULT_NOTIFICATION_ID, new Intent(this, ResultLogActivity.class).putExtras(getIntent()),
                getString(R.string.quariren_result_left, resultList.size()));
    }

    /** The notification that leads to the background scan screen. */
    void runStartNotification() {
        notify(START_NOTIFICATION_ID, new Intent(this, BackgroundScanActivity.class),
                getString(R.string.quariren_result_none));
    }

    private void notify(int id, Intent target, String message) {
        target.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pending = PendingIntent.getActivity(this, id, target,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notificationManager = (NotificationManager) getSystemService(BannerCountHelper.decode(""));
        if (notificationManager != null) {
            notificationManager.notify(id, NotificationUtil.buildNotification(this, pending, message, getString(R.string.quariren_result_title),
                    null, android.R.drawable.stat_sys_warning, false, true));
        }
    }

    static void sendBroadcastAction(ResultLogActivity activity, String action) {
        activity.sendBroadcast(new Intent(action).setPackage(activity.getPackageName()));
    }

    static void setResultAndBroadcasting(ResultLogActivity activity, int resultCode) {
        activity.setResult(resultCode);
        if (Global.useBroadcast) {
            ScanNotifier.sendResultBroadcast(activity, resultCode);
        }
    }
}
