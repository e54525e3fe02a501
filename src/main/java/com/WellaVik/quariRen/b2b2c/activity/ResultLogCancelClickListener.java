/*
 * Handles the result log dialog's cancel button. It dismisses resultDialog and, when resultKey
 * differs from one configured key, runs the result log notification and looks up the notification
 * service. For a second key it also cancels the start notification.
 */
package com.WellaVik.quariRen.b2b2c.activity;

import android.app.NotificationManager;
import android.content.DialogInterface;

import com.WellaVik.quariRen.b2b2c.BuildConfig;
import com.quariren.envstrings.EnvStringSelector;

final class ResultLogCancelClickListener implements DialogInterface.OnClickListener {
    final ResultLogActivity resultLogActivity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        resultLogActivity.resultDialog.dismiss();
        String label = EnvStringSelector.decode("");
        if (!label.equals(resultLogActivity.resultKey)) {
            resultLogActivity.runResultLogNotification();
            label = BuildConfig.decode("");
            resultLogActivity.notificationManager = (NotificationManager) resultLogActivity.getSystemService(label);
            String code = EnvStringSelector.decode("");
            // The service lookup happens before this key check, so notificationManager is replaced
            // even when nothing is cancelled.
            if (code.equals(resultLogActivity.resultKey)) {
                resultLogActivity.notificationManager.cancel(ResultLogActivity.START_NOTIFICATION_ID);
            }
        }
    }

    ResultLogCancelClickListener(ResultLogActivity activity) {
        this.resultLogActivity = activity;
    }
}
