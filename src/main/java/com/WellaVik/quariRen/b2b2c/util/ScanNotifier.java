package com.WellaVik.quariRen.b2b2c.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.WellaVik.quariRen.b2b2c.StringCipher;
import com.resource.text.codec.TextDecoder;
import com.solrelia.smartmedic.VLog;

/** Opens the scan result screens from the background, and tells the host the result code. */
public final class ScanNotifier {
    private static final String TAG = "";

    /** Starts a dialog screen (BackgroundScan) in a task of its own. */
    public static void openScanScreen(Activity activity, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Broadcasts the result code to the receivers of the own package that take the result action,
     * each by name; with none, to the package's own fallback action.
     */
    public static void sendResultBroadcast(Activity activity, int resultCode) {
        final Intent broadcastIntent = new Intent();
        final String intentName = TextDecoder.decode("");
        broadcastIntent.setAction(intentName);
        broadcastIntent.putExtra(StringCipher.decode(""), resultCode);

        boolean isBroadcastSendEnd = false;
        for (ResolveInfo info : activity.getPackageManager().queryBroadcastReceivers(broadcastIntent, 0)) {
            if (activity.getPackageName().equalsIgnoreCase(info.activityInfo.applicationInfo.packageName)) {
                VLog.d(TAG, TextDecoder.decode("") + activity.getPackageName() + StringCipher.decode("") + intentName);
                VLog.d(TAG, TextDecoder.decode("") + info.activityInfo.applicationInfo.packageName + StringCipher.decode("") + info.activityInfo.name);

                Intent intent = new Intent(broadcastIntent);
                intent.setComponent(new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name));
                activity.sendBroadcast(intent);

                isBroadcastSendEnd = true;
            }
        }
        // No receiver inside this package: fall back to the package-scoped action
        if (!isBroadcastSendEnd) {
            final Intent resultIntent = new Intent();
            final String action = activity.getPackageName() + TextDecoder.decode("");
            resultIntent.setAction(action);
            resultIntent.putExtra(StringCipher.decode(""), resultCode);

            VLog.d(TAG, TextDecoder.decode("") + action);

            activity.sendBroadcast(resultIntent);
        }
    }
}
