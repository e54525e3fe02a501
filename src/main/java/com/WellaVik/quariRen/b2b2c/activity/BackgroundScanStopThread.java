/*
 * Worker thread that cancels the background screen's scanner off the main thread; it does nothing
 * while no scanner exists.
 */
package com.WellaVik.quariRen.b2b2c.activity;

final class BackgroundScanStopThread extends Thread {
    final BackgroundScanActivity scanActivity;

    @Override
    public void run() {
        if (scanActivity.scanner != null) {
            scanActivity.scanner.cancelScan();
        }
    }

    BackgroundScanStopThread(BackgroundScanActivity activity) {
        this.scanActivity = activity;
    }
}
