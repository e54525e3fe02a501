/*
 * Notice-button handler for the real-time check screen that dismisses the dialog, sets result 1220
 * both directly and through SetResultAndBroadcasting, then finishes the screen.
 */
package com.WellaVik.quariRen.b2b2c.activity;

import android.content.DialogInterface;

final class BgRtCheckNoticeListener implements DialogInterface.OnClickListener {
    final BgRtCheck bgRtCheck;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        bgRtCheck.setResult(1220);
        bgRtCheck.SetResultAndBroadcasting(1220);
        bgRtCheck.finish();
    }

    BgRtCheckNoticeListener(BgRtCheck check) {
        this.bgRtCheck = check;
    }
}
