/*
 * Click handler that starts a BackgroundScanWorkThread only when neither the foreground nor the
 * background scan flag in CommonUtil is set; otherwise the click does nothing.
 */
package com.WellaVik.quariRen.b2b2c.activity;

import android.view.View;

import com.WellaVik.quariRen.b2b2c.util.CommonUtil;

/** The about screen's scan area: starts the scan unless one runs. */
final class ScanLayoutClickListener implements View.OnClickListener {
    final BackgroundScanActivity scanActivity;

    ScanLayoutClickListener(BackgroundScanActivity activity) {
        this.scanActivity = activity;
    }

    @Override
    public void onClick(View view) {
        if (!CommonUtil.isRunFromScanActivity && !CommonUtil.isRunFromBackgroundScanActivity) {
            new BackgroundScanWorkThread(scanActivity).start();
        }
    }
}
