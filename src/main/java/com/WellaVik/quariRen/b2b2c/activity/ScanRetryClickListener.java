/*
 * Click handler for a ScanActivity view: it opens the confirm dialog only while engineStarted is
 * true and cancelled is false; otherwise the click does nothing.
 */
package com.WellaVik.quariRen.b2b2c.activity;

import android.view.View;

final class ScanRetryClickListener implements View.OnClickListener {
    final ScanActivity activity;

    ScanRetryClickListener(ScanActivity scanActivity) {
        this.activity = scanActivity;
    }

    @Override
    public void onClick(View arg0) {
        if (this.activity.engineStarted && !this.activity.cancelled) {
            this.activity.showConfirmDialog();
        }
    }
}
