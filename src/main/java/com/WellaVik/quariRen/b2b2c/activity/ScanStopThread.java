/*
 * Cancels the scan activity's scanner on a background thread when a scanner exists, logging a
 * debug message only when Global.debug is set; with no scanner it does nothing.
 */
package com.WellaVik.quariRen.b2b2c.activity;

import android.util.Log;

import com.WellaVik.quariRen.b2b2c.util.Global;
import com.WellaVik.quariRen.b2b2c.util.StringHolder;

final class ScanStopThread extends Thread {
    final ScanActivity activity;

    ScanStopThread(ScanActivity scanActivity) {
        this.activity = scanActivity;
    }

    @Override
    public void run() {
        if (this.activity.scanner != null) {
            this.activity.scanner.cancelScan();
            if (Global.debug) {
                Log.d(ScanActivity.TAG, StringHolder.decode(""));
            }
        }
    }
}
