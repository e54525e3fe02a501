/*
 * Handles a dialog button by forwarding the click to the scan activity's openResultLog, ignoring
 * both the dialog and which button was pressed.
 */
package com.WellaVik.quariRen.b2b2c.activity;

import android.content.DialogInterface;

final class BackgroundScanEndListener implements DialogInterface.OnClickListener {
    final BackgroundScanActivity scanActivity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        scanActivity.openResultLog();
    }

    BackgroundScanEndListener(BackgroundScanActivity activity) {
        this.scanActivity = activity;
    }
}
