/*
 * Robolectric tests of the foreground scan screen. The screen is built without running onCreate
 * and is driven through ScannerCallback and the confirm listeners. The first test feeds the
 * callbacks of a scan and checks that a stored detection opens the result log, whose code is then
 * passed back to the caller. The second checks that a stop request blocks the end message, and
 * that cancelling and then confirming the stop answers 1000. The static database is opened per
 * test and closed afterwards.
 */
package com.WellaVik.quariRen.b2b2c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.WellaVik.quariRen.b2b2c.util.DBManager;
import com.WellaVik.quariRen.b2b2c.util.DBManagerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 1 and 2: the foreground scan screen's results (the screen's onCreate stops at its hidden layout name). */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    ScanActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ScanActivity.class).get();
        ScanActivity.dbManager = DBManager.getInstance(activity.getApplicationContext(), "scan-test.db", null, 1);
    }

    @After
    public void tearDown() {
        ScanActivity.dbManager.closeDatabase();
        ScanActivity.dbManager = null;
    }

    @Test
    public void detectionsOfTheLastScanOpenTheResultLog() {
        DBManagerTest.install(activity, "com.example.trojan");
        // These flags are set by hand because onCreate does not run.
        activity.updateFirst = true;
        activity.skipScan = true;
        ScannerCallback callback = new ScannerCallback(activity);
        callback.onScanStarted("", 2);
        callback.onPackageDetected("com.example.trojan", "Trojan.A");
        callback.onPackageScored("com.example.fine", 12f);
        // progressValue reaches 2, the count given to onScanStarted, after one detected and one
        // scored package.
        assertEquals(2, activity.progressValue);
        assertTrue(activity.engineStarted);

        callback.onScanEnded("");
        // The first end posts no message 97. Only after com.example.trojan is also scored does the
        // next onScanEnded post it.
        assertFalse(activity.handler.hasMessages(97));
        callback.onPackageScored("com.example.trojan", 60f);
        callback.onScanEnded("");
        assertTrue(activity.handler.hasMessages(97));
        // The one detection has been stored.
        assertEquals(1, ScanActivity.dbManager.getVList().size());

        // Messages 0 and 1 are removed so that idling the looper runs only what is left, which
        // opens the result log.
        activity.handler.removeMessages(0);
        activity.handler.removeMessages(1);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ResultLogActivity.class.getName(), started.intent.getComponent().getClassName());
        // The result log is opened for a result under REQUEST_RESULT_LOG, which is how its code
        // comes back to this screen.
        assertEquals(ScanActivity.REQUEST_RESULT_LOG, started.requestCode);

        // the result log's code goes back to the host
        shadowOf(activity).receiveResult(started.intent, 1230, new Intent());
        // The code received from the result log is set unchanged as this screen's own result, and
        // the screen finishes.
        assertEquals(1230, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nothingFoundAnswersCleanAndAStoppedScanShowsItsResults() {
        activity.stopRequested = true;
        new ScannerCallback(activity).onScanEnded("");
        // With stopRequested set, the end of the scan posts no message 97.
        assertFalse(activity.handler.hasMessages(97));

        new ConfirmNegativeListener(activity).onClick(ResultBroadcastTest.dialog(activity), DialogInterface.BUTTON_NEGATIVE);
        // The negative answer clears the stop request.
        assertFalse(activity.stopRequested);
        new ConfirmPositiveListener(activity).onClick(ResultBroadcastTest.dialog(activity), DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idle();
        // With nothing detected, the positive answer ends on the clean code 1000 and finishes the
        // screen.
        assertEquals(1000, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
