/*
 * Shows one non-cancelable dialog picked by an int extra and lets its button listeners, which hold
 * this activity, report the outcome. Codes 0, 1 and 2 take their message from intent extras, 94
 * takes all its text from resources, and 93 joins an extra with a separator and a resource string;
 * any other code shows nothing. Listeners use SetResultAndBroadcasting, closeNotifiationBar and
 * finish, and onActivityResult finishes when request 777 returns.
 */
package com.WellaVik.quariRen.b2b2c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.WellaVik.quariRen.b2b2c.BuildConfig;
import com.WellaVik.quariRen.b2b2c.util.Global;
import com.WellaVik.quariRen.b2b2c.util.ScanNotifier;
import com.WellaVik.quariRen.b2b2c.util.StringTable;
import com.solrelia.smartmedic.VLog;

public final class BgRtCheck extends Activity {
    private static String emptyString = "";
    private static final int notificationIdPrimary = 12345;
    private static final int notificationIdSecondary = 123456;
    public static final int requestCode = 777;
    public String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Feature 1 is Window.FEATURE_NO_TITLE, which has to be requested before content is added.
        requestWindowFeature(1);
        Intent intent = getIntent();
        this.title = getString(getResourceId(BuildConfig.decode(""), StringTable.decode("")));
        AlertDialog.Builder builder = null;
        // A missing extra reads as 0, so an intent without a code shows the warning dialog of the
        // first branch.
        int resultCode = intent.getIntExtra(BuildConfig.decode(""), 0);
        String stringWarning = intent.getStringExtra(StringTable.decode(""));
        String stringRetry = intent.getStringExtra(BuildConfig.decode(""));
        String stringRestart = intent.getStringExtra(StringTable.decode(""));
        if (resultCode == 0) {
            builder = new AlertDialog.Builder(this).setTitle(this.title).setMessage(stringWarning).setCancelable(false).setPositiveButton(getString(getResourceId(BuildConfig.decode(""), StringTable.decode(""))), new BgRtCheckOkCloseListener(this));
            AlertDialog dialog = builder.create();
            // Skips the dialog if finish() has already been called on this activity.
            if (!isFinishing() && dialog != null) {
                dialog.show();
            }
        } else if (resultCode == 1) {
            // Code 1 is the only case here with both a positive and a negative button.
            builder = new AlertDialog.Builder(this).setTitle(this.title).setMessage(stringRetry).setCancelable(false).setPositiveButton(getString(getResourceId(BuildConfig.decode(""), StringTable.decode(""))), new BgRtCheckCloseListener(this)).setNegativeButton(getString(getResourceId(BuildConfig.decode(""), StringTable.decode(""))), new BgRtCheckDismissListener(this));
            AlertDialog dialog = builder.create();
            if (!isFinishing() && dialog != null) {
                dialog.show();
            }
        } else if (resultCode == 2) {
            builder = new AlertDialog.Builder(this).setTitle(this.title).setMessage(stringRestart).setCancelable(false).setPositiveButton(getString(getResourceId(BuildConfig.decode(""), StringTable.decode(""))), new BgRtCheckNoticeListener(this));
            AlertDialog dialog = builder.create();
            if (!isFinishing() && dialog != null) {
                dialog.show();
            }
        } else if (resultCode == 94) {
            // Code 94 ignores the intent's text and uses its own title resource instead of
            // this.title.
            String stringWarning2 = getString(getResourceId(BuildConfig.decode(""), StringTable.decode("")));
            builder = new AlertDialog.Builder(this).setTitle(getString(getResourceId(BuildConfig.decode(""), StringTable.decode("")))).setMessage(stringWarning2).setCancelable(false).setPositiveButton(getString(getResourceId(BuildConfig.decode(""), StringTable.decode(""))), new BgRtCheckRestartListener(this));
            AlertDialog dialog = builder.create();
            if (!isFinishing() && dialog != null) {
                dialog.show();
            }
        } else if (resultCode == 93) {
            String stringWarning3 = intent.getStringExtra(BuildConfig.decode(""));
            // String concatenation turns a missing extra into the text "null" followed by the
            // rest, rather than throwing.
            String stringRetry2 = stringWarning3 + StringTable.decode("") + getString(getResourceId(BuildConfig.decode(""), StringTable.decode("")));
            builder = new AlertDialog.Builder(this).setTitle(this.title).setMessage(stringRetry2).setCancelable(false).setPositiveButton(getString(getResourceId(BuildConfig.decode(""), StringTable.decode(""))), new BgRtCheckExitListener(this));
            AlertDialog dialog = builder.create();
            if (!isFinishing() && dialog != null) {
                dialog.show();
            }
        }
    }

    public int getResourceId(String strField, String strResourceName) {
        return getResources().getIdentifier(strResourceName, strField, getPackageName());
    }

    /**
     * When Global.useBroadcast is false this does nothing, not even setResult, so the caller gets
     * whatever result was set earlier or the default.
     */
    void SetResultAndBroadcasting(int resultCode) {
        if (Global.useBroadcast) {
            setResult(resultCode);
            ScanNotifier.sendResultBroadcast(this, resultCode);
        }
    }

    /**
     * Cancels both ids 12345 and 123456; cancelling an id that is not showing has no effect.
     */
    void closeNotifiationBar() {
        NotificationManager nm = (NotificationManager) getSystemService(StringTable.decode(""));
        nm.cancel(notificationIdPrimary);
        nm.cancel(notificationIdSecondary);
    }

    @Override
    public void onActivityResult(int requestCode2, int resultCode, Intent data) {
        super.onActivityResult(requestCode2, resultCode, data);
        // Any reply to request 777 just finishes this activity, whatever its result code.
        if (requestCode2 == requestCode) {
            finish();
        }
    }

    /**
     * Starts ResultLogActivity with no extras under request 777, the code onActivityResult waits
     * for.
     */
    private void openResultLog() {
        Intent intent = new Intent(this, ResultLogActivity.class);
        startActivityForResult(intent, requestCode);
    }
}
