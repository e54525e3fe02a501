/*
 * Negative-button handler that dismisses the dialog, has the scan screen set and broadcast result
 * 1100 through setResultAndBroadcasting, then finishes that screen.
 */
package com.WellaVik.quariRen.b2b2c.activity;

import android.content.DialogInterface;

/** Threats found, view? No: result 1100. */
final class BackgroundScanNegativeListener implements DialogInterface.OnClickListener {
    final BackgroundScan scan;

    BackgroundScanNegativeListener(BackgroundScan backgroundScan) {
        this.scan = backgroundScan;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.scan.setResultAndBroadcasting(1100);
        this.scan.finish();
    }
}
