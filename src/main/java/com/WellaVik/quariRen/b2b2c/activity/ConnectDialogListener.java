package com.WellaVik.quariRen.b2b2c.activity;

import android.content.DialogInterface;

/** Root check result 3: result 1200. */
final class ConnectDialogListener implements DialogInterface.OnClickListener {
    final BackgroundScanActivity scanActivity;

    ConnectDialogListener(BackgroundScanActivity activity) {
        this.scanActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        scanActivity.broadcastResult(1200);
        scanActivity.finish();
    }
}
