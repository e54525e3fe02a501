/*
 * Handles a dialog button by dismissing the dialog, setting result 1210 on the check activity and
 * finishing it, without broadcasting or touching the notification bar.
 */
package com.WellaVik.quariRen.b2b2c.activity;

import android.content.DialogInterface;

final class BgRtCheckDismissListener implements DialogInterface.OnClickListener {
    final BgRtCheck bgRtCheck;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        bgRtCheck.setResult(1210);
        bgRtCheck.finish();
    }

    BgRtCheckDismissListener(BgRtCheck check) {
        this.bgRtCheck = check;
    }
}
