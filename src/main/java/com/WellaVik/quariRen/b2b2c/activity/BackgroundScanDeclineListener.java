/*
 * Button handler for the decline choice: it dismisses the dialog, sets and broadcasts result 1210
 * through the scan screen's setResultAndBroadcasting, then finishes that screen.
 */
package com.WellaVik.quariRen.b2b2c.activity;

import android.content.DialogInterface;

/** Rooted device (1210): cancel, without closing the app. */
final class BackgroundScanDeclineListener implements DialogInterface.OnClickListener {
    final BackgroundScan scan;

    BackgroundScanDeclineListener(BackgroundScan backgroundScan) {
        this.scan = backgroundScan;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.scan.setResultAndBroadcasting(1210);
        this.scan.finish();
    }
}
