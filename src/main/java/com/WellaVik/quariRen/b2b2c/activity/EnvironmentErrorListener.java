/*
 * Button handler for the environment error dialog: it dismisses the dialog, has the background
 * screen broadcast result 1240 through broadcastResult, then finishes that screen.
 */
package com.WellaVik.quariRen.b2b2c.activity;

import android.content.DialogInterface;

/** Unsupported environment: result 1240. */
final class EnvironmentErrorListener implements DialogInterface.OnClickListener {
    final BackgroundScanActivity scanActivity;

    EnvironmentErrorListener(BackgroundScanActivity activity) {
        this.scanActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        scanActivity.broadcastResult(1240);
        scanActivity.finish();
    }
}
