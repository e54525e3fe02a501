/*
 * OK-button handler that dismisses the dialog, passes result 1200 to the scan screen's
 * setResultAndBroadcasting and then finishes that screen.
 */
package com.WellaVik.quariRen.b2b2c.activity;

import android.content.DialogInterface;

/** Blocked (1200): OK. */
final class BackgroundScanOkListener implements DialogInterface.OnClickListener {
    final BackgroundScan scan;

    BackgroundScanOkListener(BackgroundScan backgroundScan) {
        this.scan = backgroundScan;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.scan.setResultAndBroadcasting(1200);
        this.scan.finish();
    }
}
