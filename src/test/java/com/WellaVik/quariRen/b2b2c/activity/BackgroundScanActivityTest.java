/*
 * Robolectric tests of the background scan's worker thread and its listeners. The engine is
 * initialised with a small list file holding one pkg line and one root line, and both named
 * packages are installed as fake apps. Each test builds the activity without running onCreate,
 * gives it a fresh detection database and an updater, and then drives BackgroundScanWorkThread
 * directly or through the dialog listeners. Each test then checks the stored detections, the
 * queued handler messages, the result code, and whether the shared locks are free. The static
 * database and Global.bBackgroundScan are shared, so setUp and tearDown reset them.
 */
package com.WellaVik.quariRen.b2b2c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.WellaVik.quariRen.b2b2c.util.CommonUtil;
import com.WellaVik.quariRen.b2b2c.util.DBManager;
import com.WellaVik.quariRen.b2b2c.util.Global;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.SmartMedicUpdater;
import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 3: the worker thread's checks and scan on the engine's stand-in (the screen's onCreate stops at its
 * hidden resource names, so the options that its hidden extra keys carry are set on the fields).
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundScanActivityTest {
    Context context;
    BackgroundScanActivity activity;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        SmartMedic.init(context);
        Files.write(new File(context.getFilesDir(), "smartmedic.list").toPath(),
                "pkg com.example.bad Android.Trojan.Bad\nroot com.example.rootapp\n".getBytes(StandardCharsets.UTF_8));
        // Each package gets a real 3-byte APK file as its sourceDir, so the scan has a file to
        // open for it.
        install("com.example.bad");
        install("com.example.rootapp");
        // get() without create() leaves onCreate unrun, so every field onCreate would set is
        // assigned by hand here and in the tests.
        activity = Robolectric.buildActivity(BackgroundScanActivity.class).get();
        // dbManager is static and shared with the other activity tests. Each class opens its own
        // file, and tearDown closes the database and clears the field.
        BackgroundScanActivity.dbManager = DBManager.getInstance(context, "bg-test.db", null, 1);
        activity.smartMedicUpdater = new SmartMedicUpdaterImpl(activity);
        // With bBackgroundScan at 0, ResultBroadcastTest shows the clean result is not broadcast.
        // tearDown puts the flag back to -1.
        Global.bBackgroundScan = 0;
    }

    @After
    public void tearDown() {
        BackgroundScanActivity.dbManager.closeDatabase();
        BackgroundScanActivity.dbManager = null;
        Global.bBackgroundScan = -1;
    }

    void install(String pkg) throws Exception {
        File apk = new File(context.getFilesDir(), pkg + ".apk");
        Files.write(apk.toPath(), new byte[] {1, 2, 3});
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /**
     * getDeclaredField only searches the target's own class, so the named field must be declared
     * on BackgroundScanActivity itself, not on a superclass.
     */
    static void set(Object target, String field, Object value) throws Exception {
        java.lang.reflect.Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    /** Runs the worker thread until it waits for the rooted-device answer (msg 96). */
    Thread startRootedScan() throws Exception {
        set(activity, "autoFinish", true);
        set(activity, "rootingConfirmMode", true);
        activity.isSilent = true;
        Thread worker = new BackgroundScanWorkThread(activity);
        worker.start();
        // Polls every 50 ms for at most 400 rounds, about 20 seconds, until the worker has queued
        // message 96.
        for (int i = 0; i < 400 && !activity.handler.hasMessages(96); i++) {
            Thread.sleep(50);
        }
        assertTrue(activity.handler.hasMessages(96));
        // The worker is still alive, so it is waiting for the answer, and the listener's click is
        // what lets it continue.
        assertTrue(worker.isAlive());
        return worker;
    }

    @Test
    public void rootedDeviceYesScansAndReportsTheDetection() throws Exception {
        Thread worker = startRootedScan();
        // The dialog is a throwaway AlertDialog that is only passed as an argument. The Yes answer
        // lets the scan run on, so it must finish within the 10-second join.
        new ConfirmYesListener(activity).onClick(ResultBroadcastTest.dialog(activity), DialogInterface.BUTTON_POSITIVE);
        worker.join(10000);

        assertFalse(worker.isAlive());
        // Exactly one detection is stored: the package from the pkg line.
        assertEquals(1, BackgroundScanActivity.dbManager.getVList().size());
        assertEquals("com.example.bad", ((Map) BackgroundScanActivity.dbManager.getVList().get(0)).get(DBManager.PACKAGE));
        // Message 97 is queued at the end of the scan. The background-run flag and the static lock
        // must both be cleared, or a later scan could not start.
        assertTrue(activity.handler.hasMessages(97));
        assertFalse(CommonUtil.isRunFromBackgroundScanActivity);
        assertFalse(BackgroundScanActivity.lock.isLocked());
    }

    @Test
    public void rootedDeviceNoAnswers1210AndReleasesTheWorker() throws Exception {
        Thread worker = startRootedScan();
        new BackgroundScanCancelListener(activity).onClick(ResultBroadcastTest.dialog(activity), DialogInterface.BUTTON_NEGATIVE);
        worker.join(10000);

        assertFalse(worker.isAlive());
        // The No answer sets 1210 as the result, and resultDelivered shows that the answer went
        // out before the worker ended.
        assertEquals(1210, shadowOf(activity).getResultCode());
        assertTrue(activity.resultDelivered);
    }

    @Test
    public void detectionWithoutInfoIsSkipped() {
        // A detection with null info is dropped before it reaches the database.
        new BackgroundScanListener(activity).onPackageDetected("com.example.bad", null);

        assertTrue(BackgroundScanActivity.dbManager.getVList().isEmpty());
    }

    @Test
    public void failedUpdateReleasesTheCheckLockAndNothingToScanAnswers() {
        // an updater that finds an update due and then fails with a runtime error
        activity.smartMedicUpdater = (SmartMedicUpdater) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {SmartMedicUpdater.class}, (proxy, method, args) -> {
                    // The proxy answers by method name. Both network checks pass, isInstalled
                    // returns false so an update is due, and updatePackages throws a runtime
                    // error.
                    switch (method.getName()) {
                        case "isNetworkAvailable": return true;
                        case "isConnected": return true;
                        case "isInstalled": return false;
                        case "updatePackages": throw new IllegalStateException("update server gone");
                        default: return null;
                    }
                });
        // checkLibrary sends the worker down the update path that the proxy makes fail.
        activity.checkLibrary = true;
        // run() is called on the test thread rather than start(), so the assertions only begin
        // after the whole failed run has finished.
        new BackgroundScanWorkThread(activity).run();

        // After the runtime error both locks must be free, and message 5, the nothing-to-scan
        // answer, must be queued.
        assertFalse(CommonUtil.checkRootLock.isLocked());
        assertFalse(BackgroundScanActivity.lock.isLocked());
        assertTrue(activity.handler.hasMessages(5));
    }
}
