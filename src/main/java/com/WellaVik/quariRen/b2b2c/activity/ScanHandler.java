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
    final ScanActivity a;

    ScanHandler(ScanActivity activity) {
        super(Looper.getMainLooper());
        this.a = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0: // progress
                a.progressMaxTerm();
                break;
            case 1: // the engine runs: the button can stop it
                a.scanButton.setEnabled(true);
                a.scanButton.setClickable(true);
                break;
            case 5:
                Global.ToastMessage(a.getApplicationContext(), 5);
                a.setResult(1000);
                a.finish();
                break;
            case 9:
            case 12:
            case 13:
            case 14:
            case 15:
                Global.ToastMessage(a.getApplicationContext(), msg.what);
                break;
            case 10:
                a.progressDialog = new ProgressDialog(a);
                a.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                a.progressDialog.setMessage(StringDecoder.decode(""));
                if (!a.isFinishing()) {
                    a.progressDialog.show();
                }
                break;
            case 11:
                if (a.progressDialog != null && !a.isFinishing()) {
                    a.progressDialog.dismiss();
                }
                break;
            case 92:
                show(a.getString(a.getResourceId(StringDecoder.decode(""), StringDecoder.decode(""))),
                        a.getString(a.getResourceId(StringDecoder.decode(""), StringDecoder.decode(""))), 1240, true);
                break;
            case 93:
                show(a.rootingAppLabel + StringDecoder.decode("") + a.getString(a.getResourceId(StringDecoder.decode(""), StringDecoder.decode(""))),
                        a.getString(a.getResourceId(StringDecoder.decode(""), StringDecoder.decode(""))), 1200, true);
                break;
            case 94:
                show(a.getString(a.getResourceId(StringDecoder.decode(""), StringDecoder.decode(""))),
                        a.getString(a.getResourceId(StringDecoder.decode(""), StringDecoder.decode(""))), 1200, true);
                break;
            case 95:
                show(a.getString(a.getResourceId(StringDecoder.decode(""), StringDecoder.decode(""))),
                        a.getString(a.getResourceId(StringDecoder.decode(""), StringDecoder.decode(""))), 1220, false);
                break;
            case 96: {
                AlertDialog dialog = new AlertDialog.Builder(a)
                        .setMessage(a.getString(a.getResourceId(StringDecoder.decode(""), StringDecoder.decode(""))))
                        .setCancelable(false)
                        .setPositiveButton(a.getString(a.getResourceId(StringDecoder.decode(""), StringDecoder.decode(""))),
                                new ScanDialogListener(a, 0, false))
                        .setNegativeButton(a.getString(a.getResourceId(StringDecoder.decode(""), StringDecoder.decode(""))),
                                new ScanDialogListener(a, 1210, true)).create();
                if (!a.isFinishing()) {
                    dialog.show();
                }
                break;
            }
            case 97: {
                ArrayList results = ScanActivity.dbManager.renewalVList(a.getPackageManager(), ScanActivity.dbManager.getVList());
                if (results.size() > 0) {
                    a.startResultLog(true);
                } else {
                    a.setResult(1000);
                    a.finish();
                }
                break;
            }
            case 98:
                show(a.getString(a.getResourceId(StringDecoder.decode(""), StringDecoder.decode(""))),
                        a.getString(a.getResourceId(StringDecoder.decode(""), StringDecoder.decode(""))), 1200, true);
                break;
            case 200:
                show(a.getString(a.getResourceId(StringDecoder.decode(""), StringDecoder.decode(""))),
                        a.getString(a.getResourceId(StringDecoder.decode(""), StringDecoder.decode(""))), 1250, true);
                break;
            default:
                break;
        }
    }

    /** A one-button dialog whose button sets resultCode and closes the screen, or lets the scan go on. */
    private void show(String message, String button, int resultCode, boolean close) {
        AlertDialog dialog = new AlertDialog.Builder(a).setMessage(message).setCancelable(false)
                .setPositiveButton(button, new ScanDialogListener(a, resultCode, close)).create();
        if (!a.isFinishing()) {
            dialog.show();
        } else {
            a.scanComplete = true;
        }
    }
}
