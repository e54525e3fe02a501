/*
 * Handler for the 93 dialog's button: clears both notifications, dismisses, sets result 1200
 * without a broadcast, finishes, moves the task back and then kills the process, so nothing runs
 * after killProcess.
 */
package com.WellaVik.quariRen.b2b2c.activity;

import android.content.DialogInterface;
import android.os.Process;

final class BgRtCheckExitListener implements DialogInterface.OnClickListener {
    final BgRtCheck activity;

    BgRtCheckExitListener(BgRtCheck bgRtCheck) {
        this.activity = bgRtCheck;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.closeNotifiationBar();
        dialog.dismiss();
        this.activity.setResult(1200);
        this.activity.finish();
        this.activity.moveTaskToBack(true);
        this.activity.finish();
        Process.killProcess(Process.myPid());
    }
}
