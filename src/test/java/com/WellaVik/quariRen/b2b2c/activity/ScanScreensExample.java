package com.WellaVik.quariRen.b2b2c.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.WellaVik.quariRen.b2b2c.util.DBManager;
import com.WellaVik.quariRen.b2b2c.util.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

// The README's example: a host Activity starts the background scan screen for a result and listens for the
// result broadcast. The screen's own start stops at its hidden values, so the example then hands the screen
// the end of a clean scan, and prints the code that the host gets both ways.
@RunWith(RobolectricTestRunner.class)
public class ScanScreensExample {

    public static class HostActivity extends Activity {
        static final int SCAN = 1;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // the result broadcast: the screens' action is hidden, so it comes on the package-scoped action
            registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    System.out.println("host: broadcast " + intent.getAction() + " code " + intent.getIntExtra("", 0));
                }
            }, new IntentFilter(getPackageName()), Context.RECEIVER_NOT_EXPORTED);
            startActivityForResult(new Intent(this, BackgroundScanActivity.class), SCAN);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            System.out.println("host: result of request " + requestCode + ": " + resultCode);
        }
    }

    @Test
    public void hostStartsTheScanForAResult() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        System.out.println("host: started " + started.intent.getComponent().getShortClassName() + " for request " + started.requestCode);

        try {
            Robolectric.buildActivity(BackgroundScanActivity.class, started.intent).create();
            System.out.println("scan screen: started");
        } catch (RuntimeException e) {
            StackTraceElement where = e.getStackTrace()[0];
            for (StackTraceElement frame : e.getStackTrace()) {
                if (frame.getClassName().equals(BackgroundScanActivity.class.getName())) {
                    where = frame;
                    break;
                }
            }
            System.out.println("scan screen: onCreate stops at a hidden value (" + e + ") at " + where);
        }

        BackgroundScanActivity screen = Robolectric.buildActivity(BackgroundScanActivity.class, started.intent).get();
        BackgroundScanActivity.dbManager = DBManager.getInstance(screen, "example.db", null, 1);
        Global.bBackgroundScan = 1;
        System.out.println("scan screen: background scan ended, nothing found");
        screen.handleMessage(Message.obtain(null, 97));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(host).receiveResult(started.intent, shadowOf(screen).getResultCode(), null);
    }
}
