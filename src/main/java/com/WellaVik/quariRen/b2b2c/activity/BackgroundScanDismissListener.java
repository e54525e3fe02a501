/*
 * Handles a dialog button by dismissing the activity's stop-scan dialog, asking the scanner to
 * score permissions when a scanner exists, and then posting message 97 to the activity handler.
 */
package com.WellaVik.quariRen.b2b2c.activity;

import android.content.DialogInterface;

final class BackgroundScanDismissListener implements DialogInterface.OnClickListener {
    final BackgroundScanActivity scanActivity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        scanActivity.scanStopDialog.dismiss();
        // With no scanner the scoring step is skipped, but message 97 is still posted.
        if (scanActivity.scanner != null) {
            scanActivity.scanner.scorePermissionsUnlessRooted();
        }

        scanActivity.handler.sendEmptyMessage(97);
    }

    BackgroundScanDismissListener(BackgroundScanActivity activity) {
        this.scanActivity = activity;
    }
}
