/*
 * Robolectric tests of the result log screen. The screen is built with setup(), so onCreate runs
 * and reads the detections from the shared database. setUp stores two detections but installs only
 * com.example.trojan, so the list starts with one row. The tests press the buttons of the confirm
 * dialog, then the cure and close buttons, idling the main looper after each click. They then
 * check the uninstall request and the codes 1230, 1200 and 1100 sent back to the caller.
 */
package com.WellaVik.quariRen.b2b2c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.WellaVik.quariRen.b2b2c.util.DBManager;
import com.WellaVik.quariRen.b2b2c.util.DBManagerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import kr.co.zendero.smartoffice.R;

/** Job 6: the result log lists the detected apps, removes them and answers with its code. */
@RunWith(RobolectricTestRunner.class)
public class ResultLogActivityTest {

    @Before
    public void setUp() {
        // Each test opens its own database file, and tearDown closes it and clears the static
        // field.
        BackgroundScanActivity.dbManager = DBManager.getInstance(RuntimeEnvironment.getApplication(), "log-test.db", null, 1);
        DBManagerTest.install(RuntimeEnvironment.getApplication(), "com.example.trojan");
        BackgroundScanActivity.dbManager.insertVList("", "com.example.trojan", "Trojan.A", "");
        // com.example.removed is never installed, so the screen leaves it out, as renewalVList
        // does in DBManagerTest.
        BackgroundScanActivity.dbManager.insertVList("", "com.example.removed", "Adware.B", "");
    }

    static void idle() {
        // Runs the work that clicks have posted to the main looper before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        BackgroundScanActivity.dbManager.closeDatabase();
        BackgroundScanActivity.dbManager = null;
    }

    @Test
    public void removingEveryDetectedAppAnswersCuredReboot() {
        ResultLogActivity log = Robolectric.buildActivity(ResultLogActivity.class).setup().get();
        LinearLayout list = log.findViewById(R.id.quariren_result_list);
        // One row, because only the installed detection is listed.
        assertEquals(1, list.getChildCount());
        assertTrue(((TextView) list.getChildAt(0)).getText().toString().contains("Trojan.A"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button of the dialog opened on start sets userConfirmed.
        assertTrue(log.userConfirmed);

        log.findViewById(R.id.quariren_result_cure).performClick();
        idle();
        // The cure button asks for an uninstall by ACTION_DELETE for a result, with the package
        // given as a package: URI.
        ShadowActivity.IntentForResult uninstall = shadowOf(log).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_DELETE, uninstall.intent.getAction());
        assertEquals("package:com.example.trojan", uninstall.intent.getDataString());

        shadowOf(log.getPackageManager()).removePackage("com.example.trojan");
        // The package is removed before the result is returned, so the app is gone when the screen
        // handles the result. cured and an empty list follow even though the result code passed is
        // 0.
        shadowOf(log).receiveResult(uninstall.intent, 0, null);
        assertTrue(log.cured);
        assertEquals(0, list.getChildCount());

        log.findViewById(R.id.quariren_result_close).performClick();
        idle();
        // With every detected app removed, close answers 1230 and finishes.
        assertEquals(1230, shadowOf(log).getResultCode());
        assertTrue(log.isFinishing());
    }

    @Test
    public void closingWithThreatsLeftAsksAndAnswersViewed() {
        ResultLogActivity log = Robolectric.buildActivity(ResultLogActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button of the first dialog answers 1200 at once.
        assertEquals(1200, shadowOf(log).getResultCode());

        log = Robolectric.buildActivity(ResultLogActivity.class).setup().get();
        log.findViewById(R.id.quariren_result_close).performClick();
        idle();
        // With a threat still listed, close does not finish. It opens resultDialog, whose positive
        // button answers 1100 and finishes the screen.
        assertFalse(log.isFinishing());
        ((AlertDialog) log.resultDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1100, shadowOf(log).getResultCode());
        assertTrue(log.isFinishing());
    }
}
