/*
 * Robolectric tests checking that each scan screen's answer reaches the caller both as the
 * Activity result code and as a broadcast. Three screens are driven, either through a dialog
 * listener or through a handler message. The tests then check the result code, whether the screen
 * is finishing, and the broadcasts recorded on the shadow Application. The dialog and broadcast
 * helpers are also used by the other activity tests. Global.bBackgroundScan is reset to -1 after
 * every test because it decides whether the clean result is broadcast.
 */
package com.WellaVik.quariRen.b2b2c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Message;

import com.WellaVik.quariRen.b2b2c.util.DBManager;
import com.WellaVik.quariRen.b2b2c.util.Global;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 7: the result code reaches the host by setResult and by one broadcast helper, from every screen. */
@RunWith(RobolectricTestRunner.class)
public class ResultBroadcastTest {

    static List<Intent> broadcasts() {
        // Broadcasts pile up on the Application shadow in the order they are sent. Robolectric
        // gives each test a fresh Application, so index 0 is this test's first broadcast.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    static DialogInterface dialog(android.app.Activity activity) {
        // Listeners only receive the dialog as an argument, so a created but unshown AlertDialog
        // is enough.
        return new AlertDialog.Builder(activity).create();
    }

    @Test
    public void dialogScreenAnswersWithCodeAndPackageAction() {
        BackgroundScan screen = Robolectric.buildActivity(BackgroundScan.class).get();
        // The restart listener's positive answer must both set 1250 and finish the screen.
        new BackgroundScanRestartListener(screen).onClick(dialog(screen), DialogInterface.BUTTON_POSITIVE);

        assertEquals(1250, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        Intent sent = broadcasts().get(0);
        // the action and the extra key are hidden: the package-scoped fallback action carries the code
        assertEquals(screen.getPackageName(), sent.getAction());
        assertEquals(1250, sent.getIntExtra("", 0));
        // No component is named because no receiver was resolved in this test, so the intent goes
        // out by its action alone.
        assertNull(sent.getComponent());
    }

    @Test
    public void ownReceiverIsNamedAndOthersAreSkipped() {
        Application app = RuntimeEnvironment.getApplication();
        // Both resolve entries are registered for this query intent: one receiver in another app
        // and one in this app.
        Intent query = new Intent("");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(query, receiver("com.other.app", "com.other.app.Receiver"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(query, receiver(app.getPackageName(), "host.ResultReceiver"));

        BgRtCheck check = Robolectric.buildActivity(BgRtCheck.class).get();
        new BgRtCheckNoticeListener(check).onClick(dialog(check), DialogInterface.BUTTON_POSITIVE);

        assertEquals(1220, shadowOf(check).getResultCode());
        // Only one broadcast is sent. The other app's receiver is skipped, and the own receiver is
        // named as the component instead of the package-scoped action being used.
        assertEquals(1, broadcasts().size());
        assertEquals(new ComponentName(app.getPackageName(), "host.ResultReceiver"), broadcasts().get(0).getComponent());
    }

    @Test
    public void cleanScanAnswers1000AndBroadcastsOnlyInBackgroundMode() {
        BackgroundScanActivity.dbManager = DBManager.getInstance(RuntimeEnvironment.getApplication(), "clean-test.db", null, 1);
        Global.bBackgroundScan = 0;
        BackgroundScanActivity activity = Robolectric.buildActivity(BackgroundScanActivity.class).get();
        // Message 97 is passed straight to handleMessage, so no looper run is needed. The answer
        // is 1000, the clean result.
        activity.handleMessage(Message.obtain(null, 97));
        assertEquals(1000, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // With bBackgroundScan at 0 nothing is broadcast. The same message with the flag at 1
        // broadcasts the code.
        assertTrue(broadcasts().isEmpty());

        Global.bBackgroundScan = 1;
        activity.handleMessage(Message.obtain(null, 97));
        assertEquals(1000, broadcasts().get(0).getIntExtra("", 0));
        // The static database is closed and cleared here, so it does not carry over into other
        // test classes.
        BackgroundScanActivity.dbManager.closeDatabase();
        BackgroundScanActivity.dbManager = null;
    }

    @After
    public void reset() {
        Global.bBackgroundScan = -1;
    }

    static ResolveInfo receiver(String packageName, String name) {
        // Fills the class name and the package on both activityInfo and its applicationInfo.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.name = name;
        info.activityInfo.packageName = packageName;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        return info;
    }
}
