package com.WellaVik.quariRen.b2b2c.activity;

import android.content.DialogInterface;

/** Stop the scan? Yes: stops the engine and shows what was found so far. */
final class ConfirmPositiveListener implements DialogInterface.OnClickListener {
    final ScanActivity activity;

    ConfirmPositiveListener(ScanActivity scanActivity) {
        this.activity = scanActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        new ScanStopThread(this.activity).start();
        this.activity.handler.sendEmptyMessage(97);
    }
}
