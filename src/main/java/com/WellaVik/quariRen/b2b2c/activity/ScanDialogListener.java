package com.WellaVik.quariRen.b2b2c.activity;

import android.content.DialogInterface;

/** A ScanHandler dialog's button: sets its result code (0: none), closes the screen or not, and lets runScan go on. */
final class ScanDialogListener implements DialogInterface.OnClickListener {
    final ScanActivity activity;
    final int resultCode;
    final boolean close;

    ScanDialogListener(ScanActivity scanActivity, int resultCode, boolean close) {
        this.activity = scanActivity;
        this.resultCode = resultCode;
        this.close = close;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (this.resultCode != 0) {
            this.activity.setResult(this.resultCode);
        }
        if (this.close) {
            this.activity.finish();
        }
        this.activity.scanComplete = true;
    }
}
