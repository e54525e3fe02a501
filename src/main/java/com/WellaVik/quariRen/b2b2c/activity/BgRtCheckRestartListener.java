/*
 * Restart-button handler that calls closeNotifiationBar before anything else, then dismisses the
 * dialog, sets result 1250 directly and through SetResultAndBroadcasting, and finishes the check
 * screen.
 */
package com.WellaVik.quariRen.b2b2c.activity;

import android.content.DialogInterface;

/** Real-time check code 94: restart, result 1250. */
final class BgRtCheckRestartListener implements DialogInterface.OnClickListener {
    final BgRtCheck bgRtCheck;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        bgRtCheck.closeNotifiationBar();
        dialog.dismiss();
        bgRtCheck.setResult(1250);
        bgRtCheck.SetResultAndBroadcasting(1250);
        bgRtCheck.finish();
    }

    BgRtCheckRestartListener(BgRtCheck check) {
        this.bgRtCheck = check;
    }
}
