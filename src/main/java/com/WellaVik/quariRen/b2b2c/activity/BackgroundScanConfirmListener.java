/*
 * Positive-button handler for the 1210 dialog in BackgroundScan: dismisses the dialog, reports
 * 1210 as result and broadcast, then finishes and calls exitApp.
 */
package com.WellaVik.quariRen.b2b2c.activity;

import android.content.DialogInterface;

final class BackgroundScanConfirmListener implements DialogInterface.OnClickListener {
    final BackgroundScan scan;

    BackgroundScanConfirmListener(BackgroundScan backgroundScan) {
        this.scan = backgroundScan;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.scan.setResultAndBroadcasting(1210);
        this.scan.finish();
        this.scan.exitApp();
    }
}
