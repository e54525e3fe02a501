/*
 * Restart-button handler that dismisses the dialog, sets and broadcasts result 1250 through the
 * scan screen, then finishes it; only the code differs from the close listener.
 */
package com.WellaVik.quariRen.b2b2c.activity;

import android.content.DialogInterface;

/** Remote control (1250): restart. */
final class BackgroundScanRestartListener implements DialogInterface.OnClickListener {
    final BackgroundScan scan;

    BackgroundScanRestartListener(BackgroundScan backgroundScan) {
        this.scan = backgroundScan;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.scan.setResultAndBroadcasting(1250);
        this.scan.finish();
    }
}
