/*
 * Notice-button handler that dismisses the dialog, sets result 1220 on the background screen and
 * raises its resultDelivered and scanFinished flags; it neither broadcasts nor finishes, so the
 * screen stays open.
 */
package com.WellaVik.quariRen.b2b2c.activity;

import android.content.DialogInterface;

/** Rooted device notice: result 1220, and the scan goes on. */
final class NotifyDialogListener implements DialogInterface.OnClickListener {
    final BackgroundScanActivity scanActivity;

    NotifyDialogListener(BackgroundScanActivity activity) {
        this.scanActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        scanActivity.setResult(1220);
        scanActivity.resultDelivered = true;
        scanActivity.scanFinished = true;
    }
}
