/*
 * Handles the result log dialog's OK button. It first sets and broadcasts result 1230 if the user
 * confirmed, otherwise 1100, and finishes the activity. Then, when resultKey differs from one
 * configured key, it either runs the start notification for an empty result list or shows the
 * result log notification, and for a second key it cancels the result notification.
 */
package com.WellaVik.quariRen.b2b2c.activity;

import android.app.NotificationManager;
import android.content.DialogInterface;

import com.WellaVik.quariRen.b2b2c.BuildConfig;
import com.WellaVik.quariRen.b2b2c.util.BannerCountHelper;

final class ResultLogOkClickListener implements DialogInterface.OnClickListener {
    final ResultLogActivity resultLogActivity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (resultLogActivity.userConfirmed) {
            ResultLogActivity.setResultAndBroadcasting(resultLogActivity, 1230);
            resultLogActivity.finish();
        } else {
            ResultLogActivity.setResultAndBroadcasting(resultLogActivity, 1100);
            resultLogActivity.finish();
        }
        // The notification work runs after finish has been requested, because finish does not stop
        // this method.
        String label = BuildConfig.decode("");
        if (!label.equals(resultLogActivity.resultKey)) {
            int count = resultLogActivity.resultList.size();
            // The start notification is chosen only when there are no results and
            // startNotification is set: three results, or zero results with the flag off, take the
            // result log branch.
            if (count < 1 && resultLogActivity.startNotification) {
                resultLogActivity.runStartNotification();
            } else {
                resultLogActivity.runResultLogNotification();
                label = BannerCountHelper.decode("");
                resultLogActivity.notificationManager = (NotificationManager) resultLogActivity.getSystemService(label);
                String code = BuildConfig.decode("");
                if (code.equals(resultLogActivity.resultKey)) {
                    resultLogActivity.notificationManager.cancel(ResultLogActivity.RESULT_NOTIFICATION_ID);
                }
            }
        }
    }

    ResultLogOkClickListener(ResultLogActivity activity) {
        this.resultLogActivity = activity;
    }
}
