/*
 * Positive-button handler for the 1240 dialog in BackgroundScan: it calls exitApp first, then
 * dismisses, reports 1240 as result and broadcast, and finishes.
 */
package com.WellaVik.quariRen.b2b2c.activity;

import android.content.DialogInterface;

final class BackgroundScanExitListener implements DialogInterface.OnClickListener {
    final BackgroundScan scan;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.scan.exitApp();
        dialog.dismiss();
        this.scan.setResultAndBroadcasting(1240);
        this.scan.finish();
    }

    BackgroundScanExitListener(BackgroundScan backgroundScan) {
        this.scan = backgroundScan;
    }
}
