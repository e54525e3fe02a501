/*
 * Handles a dialog button by dismissing the dialog, setting activity result code 1210, and marking
 * the background scan on the shared activity as both result-delivered and finished.
 */
package com.WellaVik.quariRen.b2b2c.activity;

import android.content.DialogInterface;

final class BackgroundScanCancelListener implements DialogInterface.OnClickListener {
    final BackgroundScanActivity scanActivity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        scanActivity.setResult(1210);
        scanActivity.resultDelivered = true;
        scanActivity.scanFinished = true;
    }

    BackgroundScanCancelListener(BackgroundScanActivity activity) {
        this.scanActivity = activity;
    }
}
