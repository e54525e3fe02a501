/*
 * Main-looper handler that turns numbered messages from the foreground scan's threads into UI
 * changes: progress, button state, toasts, a spinner, and dialogs that end or continue the scan.
 * Most dialog messages go through show, whose ScanDialogListener sets a result code, may finish
 * the screen and sets scanComplete. Message 97 chooses between the result log and closing with
 * 1000, based on the refreshed VList. Codes without a case are ignored.
 */
package com.WellaVik.quariRen.b2b2c.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.WellaVik.quariRen.b2b2c.util.Global;
import com.text.decoder.util.StringDecoder;

import java.util.ArrayList;

/** The foreground scan screen's messages, on the main thread (BackgroundScanActivity.handleMessage is its twin). */
final class ScanHandler extends Handler {
    final ScanActivity activity;

    ScanHandler(ScanActivity activity) {
        // Bound to the main looper, so worker threads can post UI work whatever thread builds the
        // handler.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0: // progress
                activity.updateProgress();
                break;
            case 1: // the engine runs: the button can stop it
                // Sent from ScannerCallback.onScanStarted, so the button becomes usable only after
                // the engine has begun.
                activity.scanButton.setEnabled(true);
                activity.scanButton.setClickable(true);
                break;
            case 5:
                // Message 5 ends the screen with result 1000 right after its toast; no dialog is
                // shown.
                Global.ToastMessage(activity.getApplicationContext(), 5);
                activity.setResult(1000);
                activity.finish();
                break;
            case 9:
            case 12:
            case 13:
            case 14:
            case 15:
                // These codes only show the toast chosen by the code itself, such as 14 when the
                // updater reports no connection and 12 before ScanWorkThread's one-second pause.
                Global.ToastMessage(activity.getApplicationContext(), msg.what);
                break;
            case 10:
                // A fresh spinner is created on each 10; message 11 dismisses only the one stored
                // last.
                activity.progressDialog = new ProgressDialog(activity);
                activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                activity.progressDialog.setMessage(StringDecoder.decode(""));
                if (!activity.isFinishing()) {
                    activity.progressDialog.show();
                }
                break;
            case 11:
                // The null check covers an 11 that arrives with no earlier 10, as ScanWorkThread
                // sends 11 after 12 without sending 10.
                if (activity.progressDialog != null && !activity.isFinishing()) {
                    activity.progressDialog.dismiss();
                }
                break;
            case 92:
                // 92 sets 1240 and closes the screen once its button is pressed.
                show(activity.getString(activity.getResourceId(StringDecoder.decode(""), StringDecoder.decode(""))),
                        activity.getString(activity.getResourceId(StringDecoder.decode(""), StringDecoder.decode(""))), 1240, true);
                break;
            case 93:
                // 93 puts the detected rooting app's label in front of the message; its button
                // sets 1200 and closes.
                show(activity.rootingAppLabel + StringDecoder.decode("") + activity.getString(activity.getResourceId(StringDecoder.decode(""), StringDecoder.decode(""))),
                        activity.getString(activity.getResourceId(StringDecoder.decode(""), StringDecoder.decode(""))), 1200, true);
                break;
            case 94:
                show(activity.getString(activity.getResourceId(StringDecoder.decode(""), StringDecoder.decode(""))),
                        activity.getString(activity.getResourceId(StringDecoder.decode(""), StringDecoder.decode(""))), 1200, true);
                break;
            case 95:
                // 95 is the only one-button case that keeps the screen open: 1220 is set and the
                // scan goes on.
                show(activity.getString(activity.getResourceId(StringDecoder.decode(""), StringDecoder.decode(""))),
                        activity.getString(activity.getResourceId(StringDecoder.decode(""), StringDecoder.decode(""))), 1220, false);
                break;
            case 96: {
                // 96 has two buttons: the positive one sets no result and keeps the screen, while
                // the negative one sets 1210 and closes.
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setMessage(activity.getString(activity.getResourceId(StringDecoder.decode(""), StringDecoder.decode(""))))
                        .setCancelable(false)
                        .setPositiveButton(activity.getString(activity.getResourceId(StringDecoder.decode(""), StringDecoder.decode(""))),
                                new ScanDialogListener(activity, 0, false))
                        .setNegativeButton(activity.getString(activity.getResourceId(StringDecoder.decode(""), StringDecoder.decode(""))),
                                new ScanDialogListener(activity, 1210, true)).create();
                if (!activity.isFinishing()) {
                    dialog.show();
                }
                break;
            }
            case 97: {
                // Reads ScanActivity's dbManager directly, without ResultLogActivity's fallback;
                // any entry left after renewalVList opens the log, and none closes the screen with
                // 1000.
                ArrayList results = ScanActivity.dbManager.renewalVList(activity.getPackageManager(), ScanActivity.dbManager.getVList());
                if (results.size() > 0) {
                    activity.startResultLog(true);
                } else {
                    activity.setResult(1000);
                    activity.finish();
                }
                break;
            }
            case 98:
                // 98 has the same outcome as 94: result 1200 and the screen closes.
                show(activity.getString(activity.getResourceId(StringDecoder.decode(""), StringDecoder.decode(""))),
                        activity.getString(activity.getResourceId(StringDecoder.decode(""), StringDecoder.decode(""))), 1200, true);
                break;
            case 200:
                // 200 sets 1250 and closes the screen.
                show(activity.getString(activity.getResourceId(StringDecoder.decode(""), StringDecoder.decode(""))),
                        activity.getString(activity.getResourceId(StringDecoder.decode(""), StringDecoder.decode(""))), 1250, true);
                break;
            default:
                break;
        }
    }

    /** A one-button dialog whose button sets resultCode and closes the screen, or lets the scan go on. */
    private void show(String message, String button, int resultCode, boolean close) {
        // The dialog cannot be cancelled, so its button is the only way past it.
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
                .setPositiveButton(button, new ScanDialogListener(activity, resultCode, close)).create();
        // With the screen finishing, no dialog appears, so scanComplete is set here; otherwise
        // runScan would wait for a button that is never pressed.
        if (!activity.isFinishing()) {
            dialog.show();
        } else {
            activity.scanComplete = true;
        }
    }
}
