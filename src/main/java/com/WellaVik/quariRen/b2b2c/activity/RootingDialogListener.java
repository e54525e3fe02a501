package com.WellaVik.quariRen.b2b2c.activity;

import android.content.DialogInterface;

/** Rooting found (a rooting app, root check result 3, or the block mode): result 1200. */
final class RootingDialogListener implements DialogInterface.OnClickListener {
    final BackgroundScanActivity scanActivity;

    RootingDialogListener(BackgroundScanActivity activity) {
        this.scanActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        scanActivity.broadcastResult(1200);
        scanActivity.finish();
    }
}
