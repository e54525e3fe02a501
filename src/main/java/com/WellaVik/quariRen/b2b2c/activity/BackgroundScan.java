/*
 * Shows one non-cancelable alert dialog chosen from intent extras and reports the user's choice to
 * the caller. When the boolean extra read into isResultDialog is set, an int extra picks the title
 * and buttons for codes 1200, 1210, 1220, 1240 and 1250, each button bound to a listener that
 * holds this activity; otherwise a fixed two-button dialog is built from resources. Listeners call
 * back into setResultAndBroadcasting, finish and exitApp. startResultLog opens ResultLogActivity
 * with the saved extras, and onActivityResult passes its answer on as this activity's result and a
 * broadcast.
 */
package com.WellaVik.quariRen.b2b2c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;

import com.WellaVik.quariRen.b2b2c.util.BannerCountHelper;
import com.WellaVik.quariRen.b2b2c.util.ScanNotifier;
import com.quariren.envstrings.EnvStringSelector;
import com.solrelia.smartmedic.VLog;

import java.lang.reflect.Method;

public final class BackgroundScan extends Activity {
    private static final int notificationIdPrimary = 12345;
    private static final int notificationIdSecondary = 123456;
    public static final int requestCode = 777;
    private static final String emptyString;
    private int resultCode;
    String message;
    private boolean retry = false;
    private boolean keepOpen = false;
    NotificationManager notificationManager;

    static {
        emptyString = "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AlertDialog.Builder builder;
        super.onCreate(savedInstanceState);
        // Feature 1 is Window.FEATURE_NO_TITLE, which must be requested before any content is set,
        // so it comes right after super.onCreate.
        requestWindowFeature(1);
        // Passing 0 for both animations suppresses the transition; onPause does the same on the
        // way out.
        overridePendingTransition(0, 0);
        Intent intent = getIntent();
        // message, retry and keepOpen are kept only so startResultLog can pass them on to
        // ResultLogActivity.
        this.message = intent.getStringExtra(BannerCountHelper.decode(""));
        this.retry = intent.getBooleanExtra(EnvStringSelector.decode(""), false);
        this.keepOpen = intent.getBooleanExtra(BannerCountHelper.decode(""), false);
        boolean isResultDialog = intent.getBooleanExtra(EnvStringSelector.decode(""), false);
        VLog.log(emptyString, BannerCountHelper.decode("") + isResultDialog);
        if (isResultDialog) {
            String message = intent.getStringExtra(EnvStringSelector.decode(""));
            // A missing extra reads as 0, which matches none of the codes handled below.
            this.resultCode = intent.getIntExtra(BannerCountHelper.decode(""), 0);
            // Code 1250 gets its own title resource; every other code, 0 included, shares the
            // second one.
            String title = this.resultCode == 1250
                    ? getString(getResourceId(EnvStringSelector.decode(""), BannerCountHelper.decode("")))
                    : getString(getResourceId(EnvStringSelector.decode(""), BannerCountHelper.decode("")));
            builder = new AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(false);
            // Each handled code wires its own listener; for example 1210 gets a positive and a
            // negative button, while a code outside the five adds no button.
            if (this.resultCode == 1200) {
                builder.setPositiveButton(getString(getResourceId(EnvStringSelector.decode(""), BannerCountHelper.decode(""))), new BackgroundScanOkListener(this));
            } else if (this.resultCode == 1210) {
                builder.setPositiveButton(getString(getResourceId(EnvStringSelector.decode(""), BannerCountHelper.decode(""))), new BackgroundScanConfirmListener(this));
                builder.setNegativeButton(getString(getResourceId(EnvStringSelector.decode(""), BannerCountHelper.decode(""))), new BackgroundScanDeclineListener(this));
            } else if (this.resultCode == 1220) {
                builder.setPositiveButton(getString(getResourceId(EnvStringSelector.decode(""), BannerCountHelper.decode(""))), new BackgroundScanCloseListener(this));
            } else if (this.resultCode == 1240) {
                builder.setPositiveButton(getString(getResourceId(EnvStringSelector.decode(""), BannerCountHelper.decode(""))), new BackgroundScanExitListener(this));
            } else if (this.resultCode == 1250) {
                builder.setPositiveButton(getString(getResourceId(EnvStringSelector.decode(""), BannerCountHelper.decode(""))), new BackgroundScanRestartListener(this));
            }
            builder.create();
        } else {
            builder = new AlertDialog.Builder(this).setTitle(getString(getResourceId(EnvStringSelector.decode(""), BannerCountHelper.decode("")))).setMessage(getString(getResourceId(EnvStringSelector.decode(""), BannerCountHelper.decode("")))).setCancelable(false).setPositiveButton(getString(getResourceId(EnvStringSelector.decode(""), BannerCountHelper.decode(""))), new BackgroundScanPositiveListener(this)).setNegativeButton(getString(getResourceId(EnvStringSelector.decode(""), BannerCountHelper.decode(""))), new BackgroundScanNegativeListener(this));
            builder.create();
        }
        if (builder != null) {
            builder.show();
        }
    }

    /**
     * On API 16 and later, result 0 (RESULT_CANCELED) is set and finishAffinity closes this
     * activity and those below it in the task that share its affinity.
     */
    final void exitApp() {
        if (Build.VERSION.SDK_INT >= 16) {
            setResult(0);
            finishAffinity();
            return;
        }
        // Older platforms: finish the task through a reflectively loaded helper, else kill the process.
        try {
            Class helperClass = Class.forName(EnvStringSelector.decode(""));
            Method method = helperClass.getMethod(BannerCountHelper.decode(""), Activity.class);
            // Passing the Class object as the receiver works because reflection ignores the
            // receiver for a static method; any exception from loading, lookup or invoke lands in
            // the catch.
            method.invoke(helperClass, this);
        } catch (Exception e1) {
            e1.printStackTrace();
            moveTaskToBack(true);
            finish();
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * Forwards the three saved extras, with one flag forced to false, under request code 777 so
     * onActivityResult can recognise the reply.
     */
    final void startResultLog() {
        Intent log = new Intent(this, ResultLogActivity.class);
        log.putExtra(BannerCountHelper.decode(""), this.message);
        log.putExtra(EnvStringSelector.decode(""), false);
        log.putExtra(BannerCountHelper.decode(""), this.retry);
        log.putExtra(EnvStringSelector.decode(""), this.keepOpen);
        startActivityForResult(log, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode2, int resultCode2, Intent data) {
        super.onActivityResult(requestCode2, resultCode2, data);
        // Only replies to request 777 are handled; if ResultLogActivity returns 1210, this
        // activity sets result 1210, broadcasts it and finishes.
        if (requestCode2 == requestCode) {
            setResultAndBroadcasting(resultCode2);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
    }

    /**
     * The result is set first so it is in place when finish() later delivers it; the same code
     * then goes out through ScanNotifier.
     */
    void setResultAndBroadcasting(int resultCode2) {
        setResult(resultCode2);
        ScanNotifier.sendResultBroadcast(this, resultCode2);
    }

    /**
     * Looks a resource up by type (strField) and name in this app's package; getIdentifier returns
     * 0 when nothing matches, and getString(0) then throws Resources.NotFoundException.
     */
    public int getResourceId(String strField, String strResourceName) {
        return getResources().getIdentifier(strResourceName, strField, getPackageName());
    }
}
