/*
 * Positive-button handler that dismisses the dialog and opens the result log through the scan
 * screen; it sets no result code and does not call finish itself.
 */
package com.WellaVik.quariRen.b2b2c.activity;

import android.content.DialogInterface;

/** Threats found, view? Yes: the result log. */
final class BackgroundScanPositiveListener implements DialogInterface.OnClickListener {
    final BackgroundScan scan;

    BackgroundScanPositiveListener(BackgroundScan backgroundScan) {
        this.scan = backgroundScan;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.scan.startResultLog();
    }
}
