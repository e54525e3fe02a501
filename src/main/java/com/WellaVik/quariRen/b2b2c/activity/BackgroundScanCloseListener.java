/*
 * Dialog button handler that dismisses the dialog, reports result code 1220 through the background
 * scan screen's setResultAndBroadcasting, then finishes that screen.
 */
package com.WellaVik.quariRen.b2b2c.activity;

import android.content.DialogInterface;

/** Notice (1220): close. */
final class BackgroundScanCloseListener implements DialogInterface.OnClickListener {
    final BackgroundScan scan;

    BackgroundScanCloseListener(BackgroundScan backgroundScan) {
        this.scan = backgroundScan;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.scan.setResultAndBroadcasting(1220);
        this.scan.finish();
    }
}
