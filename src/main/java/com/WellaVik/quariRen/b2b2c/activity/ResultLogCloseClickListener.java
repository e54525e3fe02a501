/*
 * Close-button handler for the result log: it picks the result code from what was removed, or asks
 * again before closing.
 */
package com.WellaVik.quariRen.b2b2c.activity;

import android.view.View;

import com.WellaVik.quariRen.b2b2c.util.BannerCountHelper;
import com.WellaVik.quariRen.b2b2c.util.Global;

final class ResultLogCloseClickListener implements View.OnClickListener {
    final ResultLogActivity activity;

    @Override
    public void onClick(View arg0) {
        // With broadcasting on, an action is sent within this app's own package before any result
        // is decided.
        if (Global.useBroadcast) {
            ResultLogActivity.sendBroadcastAction(this.activity, BannerCountHelper.decode(""));
        }
        // After a removal, result 1230 is used when no detection is left and 1100 otherwise; with
        // no removal, showIsCureDialog asks once more instead of closing.
        if (this.activity.cured) {
            if (this.activity.rebootRequired) {
                ResultLogActivity.setResultAndBroadcasting(this.activity, 1230);
                this.activity.finish();
                return;
            } else {
                ResultLogActivity.setResultAndBroadcasting(this.activity, 1100);
                this.activity.finish();
                return;
            }
        }
        this.activity.showIsCureDialog();
    }

    ResultLogCloseClickListener(ResultLogActivity resultLogActivity) {
        this.activity = resultLogActivity;
    }
}
