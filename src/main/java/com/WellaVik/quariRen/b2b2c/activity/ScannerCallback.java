/*
 * Engine listener for the foreground scan. Scan start sets the progress range and enables the stop
 * button, and each scored or detected package advances progress. Packages that qualify are stored
 * once in the shared VList. When enough scans have ended and no stop was requested, message 97
 * shows the results.
 */
package com.WellaVik.quariRen.b2b2c.activity;

import com.WellaVik.quariRen.b2b2c.util.CommonUtil;
import com.solrelia.smartmedic.OnScanListener;
import com.text.decoder.util.StringDecoder;

/** The foreground scan's engine listener (BackgroundScanListener is its twin): progress, and detections into the VList. */
final class ScannerCallback implements OnScanListener {
    final ScanActivity activity;
    /** Scans that ended; the results show when the last one that runScan starts has ended. */
    int endedScans;

    ScannerCallback(ScanActivity scanActivity) {
        this.activity = scanActivity;
    }

    @Override
    public void onScanStarted(String phase, int count) {
        activity.progressMax = count;
        activity.progressValue = 0;
        activity.engineStarted = true;
        activity.handler.sendEmptyMessage(1);
    }

    @Override
    public void onPackageScored(String pkg, float score) {
        // Only scores above 41 are recorded, with the score as the info text; 41.5 is stored as
        // "41.5", while 41.0 is not.
        if (score > 41.0F) {
            record(pkg, String.valueOf(score));
        }
        progress();
    }

    @Override
    public void onPackageDetected(String pkg, String info) {
        // Reports with no package, with empty or missing info, or from a system app still advance
        // progress but are not stored.
        if (pkg != null && info != null && info.length() > 0
                && !CommonUtil.isSystemApp(activity.getApplicationContext().getPackageManager(), pkg)) {
            record(pkg, info);
        }
        progress();
    }

    @Override
    public void onScanEnded(String summary) {
        activity.engineStarted = false;
        // Expected ends come from two flags: with updateFirst and skipScan both true, two scans
        // must end; with both false, the first end already passes, since 1 >= 0.
        int expected = (activity.updateFirst ? 1 : 0) + (activity.skipScan ? 1 : 0);
        // A stop request suppresses 97 here; ConfirmPositiveListener sends 97 itself.
        if (++endedScans >= expected && !activity.stopRequested) {
            activity.handler.sendEmptyMessage(97);
        }
    }

    @Override
    public void onScanCompleted(boolean found) {
    }

    private void record(String pkg, String info) {
        // A package is inserted only when checkVList returns false for it.
        if (!ScanActivity.dbManager.checkVList(pkg)) {
            ScanActivity.dbManager.insertVList("", pkg, info, StringDecoder.decode(""));
        }
    }

    private void progress() {
        activity.progressValue++;
        activity.handler.sendEmptyMessage(0);
    }
}
