/*
 * Yes-button handler that dismisses the dialog and only sets the background screen's scanFinished
 * flag; no result code is set and the screen is not finished.
 */
package com.WellaVik.quariRen.b2b2c.activity;

import android.content.DialogInterface;

/** Rooted device, continue? Yes: the scan goes on. */
final class ConfirmYesListener implements DialogInterface.OnClickListener {
    final BackgroundScanActivity scanActivity;

    ConfirmYesListener(BackgroundScanActivity activity) {
        this.scanActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        scanActivity.scanFinished = true;
    }
}
