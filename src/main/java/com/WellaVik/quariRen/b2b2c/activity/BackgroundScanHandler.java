/*
 * Forwards each message to the scan activity through a weak reference, so a queued message does
 * not keep a finished activity alive; messages that arrive after the activity has been collected
 * are dropped.
 */
package com.WellaVik.quariRen.b2b2c.activity;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class BackgroundScanHandler extends Handler {
    private final WeakReference activityRef;

    public BackgroundScanHandler(BackgroundScanActivity activity) {
        this.activityRef = new WeakReference(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        BackgroundScanActivity activity = (BackgroundScanActivity) this.activityRef.get();
        if (activity != null) {
            activity.handleMessage(msg);
        }

    }
}
