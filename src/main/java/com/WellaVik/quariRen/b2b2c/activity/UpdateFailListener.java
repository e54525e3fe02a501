package com.WellaVik.quariRen.b2b2c.activity;

import android.content.DialogInterface;

/** The rooted device is blocked: result 1200. */
final class UpdateFailListener implements DialogInterface.OnClickListener {
    final BackgroundScanActivity scanActivity;

    UpdateFailListener(BackgroundScanActivity activity) {
        this.scanActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        scanActivity.broadcastResult(1200);
        scanActivity.finish();
    }
}
