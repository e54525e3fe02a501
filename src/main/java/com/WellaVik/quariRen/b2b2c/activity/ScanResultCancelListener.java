/*
 * Cancel-button handler that dismisses the dialog and posts message 99 to the background screen's
 * handler instead of setting a result or finishing here.
 */
package com.WellaVik.quariRen.b2b2c.activity;

import android.content.DialogInterface;

/** Threats found, view? No: result 1100. */
final class ScanResultCancelListener implements DialogInterface.OnClickListener {
    final BackgroundScanActivity scanActivity;

    ScanResultCancelListener(BackgroundScanActivity activity) {
        this.scanActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        scanActivity.handler.sendEmptyMessage(99);
    }
}
