/*
 * Follows the same sequence as BgRtCheckCloseListener but with result 1200: it collapses the
 * notification bar, dismisses the dialog, finishes, moves the task back and broadcasts 1200
 * through SetResultAndBroadcasting.
 */
package com.WellaVik.quariRen.b2b2c.activity;

import android.content.DialogInterface;

final class BgRtCheckOkCloseListener implements DialogInterface.OnClickListener {
    final BgRtCheck bgRtCheck;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        bgRtCheck.closeNotifiationBar();
        dialog.dismiss();
        bgRtCheck.setResult(1200);
        bgRtCheck.finish();
        bgRtCheck.moveTaskToBack(true);
        bgRtCheck.SetResultAndBroadcasting(1200);
        bgRtCheck.finish();
    }

    BgRtCheckOkCloseListener(BgRtCheck check) {
        this.bgRtCheck = check;
    }
}
