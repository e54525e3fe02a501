/*
 * Exit-button handler that dismisses the dialog and calls finishAffinity, which finishes the
 * background screen and the activities below it in its task that share its affinity.
 */
package com.WellaVik.quariRen.b2b2c.activity;

import android.content.DialogInterface;

/** Exit: closes the screens of this task. */
final class ExitDialogListener implements DialogInterface.OnClickListener {
    final BackgroundScanActivity scanActivity;

    ExitDialogListener(BackgroundScanActivity activity) {
        this.scanActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        scanActivity.finishAffinity();
    }
}
