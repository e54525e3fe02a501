package com.WellaVik.quariRen.b2b2c.activity;

import android.content.DialogInterface;

/** Stop the scan? No: the scan goes on (the engine's pause() ends a pause). */
final class ScanStopCancelListener implements DialogInterface.OnClickListener {
    final BackgroundScanActivity scanActivity;

    ScanStopCancelListener(BackgroundScanActivity activity) {
        this.scanActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (scanActivity.scanner != null) {
            scanActivity.scanner.resumeScan();
        }
    }
}
