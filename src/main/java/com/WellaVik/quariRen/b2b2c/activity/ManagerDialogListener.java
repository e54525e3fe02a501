/*
 * Button handler that dismisses the dialog, broadcasts result 1250 through the background screen's
 * broadcastResult and finishes the screen; the restart listeners use the same code.
 */
package com.WellaVik.quariRen.b2b2c.activity;

import android.content.DialogInterface;

/** Remote control or a second display: result 1250. */
final class ManagerDialogListener implements DialogInterface.OnClickListener {
    final BackgroundScanActivity scanActivity;

    ManagerDialogListener(BackgroundScanActivity activity) {
        this.scanActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        scanActivity.broadcastResult(1250);
        scanActivity.finish();
    }
}
