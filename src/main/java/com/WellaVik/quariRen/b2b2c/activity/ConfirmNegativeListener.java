package com.WellaVik.quariRen.b2b2c.activity;

import android.content.DialogInterface;

/** Stop the scan? No: the scan goes on (the engine's pause() ends a pause). */
final class ConfirmNegativeListener implements DialogInterface.OnClickListener {
    final ScanActivity activity;

    ConfirmNegativeListener(ScanActivity scanActivity) {
        this.activity = scanActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.cancelled = false;
        this.activity.stopRequested = false;
        if (this.activity.scanner != null) {
            this.activity.scanner.resumeScan();
        }
    }
}
