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
            resultLogActivity.notificationManager = (NotificationManager) resultLogActivity.getSystemService(label);
            if (resultLogActivity.notificationManager != null) {
                resultLogActivity.notificationManager.cancel(12345);
                resultLogActivity.notificationManager.cancel(123456);
            }
        }
    }

    ResultLogHandler(ResultLogActivity activity) {
        this.resultLogActivity = activity;
    }
}
