/*
 * Reacts only to message 20, which clears both the start notification and the result notification;
 * all other messages are ignored.
 */
package com.WellaVik.quariRen.b2b2c.activity;

import android.app.NotificationManager;
import android.os.Handler;
import android.os.Message;

import com.WellaVik.quariRen.b2b2c.util.StringUnscrambler;

final class ResultLogHandler extends Handler {
    final ResultLogActivity resultLogActivity;

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 20) {
            String label = StringUnscrambler.decodeString("");
            // The manager is fetched again for each message and stored on the activity, replacing
            // any earlier one.
            resultLogActivity.notificationManager = (NotificationManager) resultLogActivity.getSystemService(label);
            // Nothing is cancelled when the service lookup returns null.
            if (resultLogActivity.notificationManager != null) {
                resultLogActivity.notificationManager.cancel(ResultLogActivity.START_NOTIFICATION_ID);
                resultLogActivity.notificationManager.cancel(ResultLogActivity.RESULT_NOTIFICATION_ID);
            }
        }
    }

    ResultLogHandler(ResultLogActivity activity) {
        this.resultLogActivity = activity;
    }
}
