/*
 * Exercises the scanner over a fixed set of installed packages. setUp loads the engine and writes
 * a list with one package entry, one hex pattern, one rooting app and one su path. It then
 * installs three apps whose APK files each meet a different rule. Each test builds a scanner with
 * a ScanRecorder listener and checks per-package results, root answers, pause and cancel. The
 * field paused lets a listener callback reach the scanner that is calling it.
 */
package com.solrelia.smartmedic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.bitdefender.antimalware.BDAVSDK;
import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.SmartMedicScannerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The engine's scans through SmartMedicScannerImpl, on the native stand-in and the BDAV stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SmartMedicScannerTest {
    /**
     * Matches no line of the detection list; once wrapped in an APK, only the second engine flags
     * it, through the digest writeSignatures records.
     */
    static final byte[] TROJAN_DEX = "dex\n035 trojan body".getBytes(StandardCharsets.US_ASCII);

    Context context;
    File dir;
    SmartMedicScannerImpl paused;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        dir = context.getFilesDir();
        SmartMedic.init(context);
        // As the tests below use them: pkg names a package and its detection, hex a byte pattern
        // and its detection, root a package that marks the device rooted, su a file path for the
        // root check.
        Files.write(new File(dir, "smartmedic.list").toPath(), String.join("\n",
                "pkg com.example.bad Android.Trojan.Bad",
                "hex deadbeef Android.Hex.Payload",
                "root com.example.rootapp",
                "su " + new File(dir, "su")).getBytes(StandardCharsets.UTF_8));
        install("com.example.bad", "bad", new byte[] {1, 2, 3});
        // The pattern bytes sit between zero bytes, so the hex rule must find them inside the file
        // rather than match the whole file.
        install("com.example.hexbad", "hexbad", new byte[] {0, (byte) 0xde, (byte) 0xad, (byte) 0xbe, (byte) 0xef, 0});
        // The dex is only inside a zip, so the pkg and hex rules miss it and only the second
        // engine's digest entry can flag it.
        install("com.example.good", "good", apk(TROJAN_DEX));
    }

    void install(String pkg, String file, byte[] content) throws Exception {
        install(pkg, file, content, 0);
    }

    /**
     * Writes the APK bytes under the files dir and registers a package whose sourceDir points at
     * them; flags lets a test mark the app as a system app.
     */
    void install(String pkg, String file, byte[] content, int flags) throws Exception {
        File apk = new File(dir, file + ".apk");
        Files.write(apk.toPath(), content);
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        info.applicationInfo.flags = flags;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /**
     * Builds an in-memory zip with a single classes.dex entry.
     */
    static byte[] apk(byte[] dex) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(dex);
        }
        return bytes.toByteArray();
    }

    /**
     * Writes the second engine's signature file as a version header, then one entry. The entry
     * holds the SHA-256 of the given bytes as 64 lowercase hex digits, two numeric fields and the
     * detection name.
     */
    void writeSignatures(byte[] detected) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(detected))
            hex.append(String.format("%02x", b));
        Files.write(new File(dir, BDAVSDK.SIGNATURES).toPath(),
                ("version 7.9 1700000000000\n" + hex + " 2 3 Trojan.Dex.Second\n").getBytes(StandardCharsets.UTF_8));
    }

    SmartMedicScannerImpl scanner(ScanRecorder recorder) {
        SmartMedicScannerImpl scanner = new SmartMedicScannerImpl(context);
        scanner.setScanListener(recorder);
        return scanner;
    }

    @Test
    public void initLoadsTheEngineAndMakesItsDatabases() {
        assertTrue(SmartMedicJni.loaded);
        assertTrue(new File(dir, "smartmedic.db").exists());
        assertTrue(new File(dir, "smartmedic2.db").exists());
        assertTrue(com.solrelia.smartmedic.core.Util.checkEnvironment(context, true));
    }

    @Test
    public void rootCheckNamesTheRootingAppAndCleanDeviceAnswersZero() throws Exception {
        ScanRecorder recorder = new ScanRecorder();
        SmartMedicScannerImpl scanner = scanner(recorder);
        String[] out = new String[2];
        // No rooting app is installed and no su file exists, so the answer is "0" and out[0] stays
        // null.
        assertEquals("0", scanner.checkRoot(false, out));
        assertNull(out[0]);

        // Creating the su file alone still answers "0". Only with SmartMedicJni.checkSUFile set to
        // 1 does the same state answer "1", and even then no package is named.
        Files.write(new File(dir, "su").toPath(), new byte[0]);
        assertEquals("0", scanner.scanNative(false, out));
        SmartMedicJni.checkSUFile = 1;
        try {
            assertEquals("1", scanner.scanNative(false, out));
            assertNull(out[0]);
        } finally {
            // Reset in finally because the flag is static and later tests in the same JVM expect
            // it at 0.
            SmartMedicJni.checkSUFile = 0;
        }

        // Installing the package from the root line makes the answer "1" and puts that package in
        // out[0].
        install("com.example.rootapp", "rootapp", new byte[] {9});
        assertEquals("1", scanner.scanNative(false, out));
        assertEquals("com.example.rootapp", out[0]);
        // The root check reports a start with a count of 1 through the listener.
        assertEquals(1, recorder.count);
    }

    @Test
    public void rootCheckOnAnInterruptedThreadGivesUpWithoutHoldingTheLock() {
        SmartMedicScannerImpl scanner = scanner(new ScanRecorder());
        String[] out = new String[2];
        try {
            // Set before the call so the scanner runs on an interrupted thread; it is expected to
            // give up with "" rather than a verdict.
            Thread.currentThread().interrupt();
            assertEquals("", scanner.scanNative(false, out));
            // Set again so isRooted also runs interrupted.
            Thread.currentThread().interrupt();
            assertFalse(scanner.isRooted());
        } finally {
            // Thread.interrupted clears the flag so the runner thread is not left interrupted.
            Thread.interrupted();
        }
        // A normal answer on a clear thread shows the interrupted calls left nothing held that
        // would block this one.
        assertEquals("0", scanner.scanNative(false, out));
    }

    @Test
    public void basicScanReportsEachInstalledPackageAndItsDetection() throws Exception {
        writeSignatures(TROJAN_DEX);
        ScanRecorder recorder = new ScanRecorder();
        scanner(recorder).startScan();

        // The count from onScanStarted must equal every application the package manager lists,
        // including the test app itself, and each must report a detection, clean ones as "".
        assertEquals(context.getPackageManager().getInstalledApplications(0).size(), recorder.count);
        assertEquals(recorder.count, recorder.results.size());
        assertEquals("Android.Trojan.Bad", recorder.results.get("com.example.bad"));
        assertEquals("Android.Hex.Payload", recorder.results.get("com.example.hexbad"));
        assertEquals("", recorder.results.get("com.example.good"));
        // Only bad and hexbad are caught by the basic scan, hence "2 detected" whatever the total
        // is.
        assertEquals("checked " + recorder.count + " of " + recorder.count + " packages, 2 detected", recorder.summary);
    }

    @Test
    public void dualScanPassesCleanAppsToTheSecondEngine() throws Exception {
        writeSignatures(TROJAN_DEX);
        // A system-flagged app with the same APK as good, used to show the filter mode below.
        install("com.example.system", "system", apk(TROJAN_DEX), ApplicationInfo.FLAG_SYSTEM);
        ScanRecorder recorder = new ScanRecorder();
        SmartMedicScannerImpl scanner = scanner(recorder);
        scanner.startDualScan();

        // good passes the first engine clean, so the dual scan hands it to the second engine,
        // whose digest entry names it; bad keeps its first-engine result.
        assertEquals("Trojan.Dex.Second", recorder.results.get("com.example.good"));
        assertEquals("Trojan.Dex.Second", recorder.results.get("com.example.system"));
        assertEquals("Android.Trojan.Bad", recorder.results.get("com.example.bad"));
        assertEquals("", recorder.results.get(context.getPackageName()));

        // The second run overwrites entries in the same recorder map. That is how system goes back
        // to "" under mode 1 while good stays flagged.
        scanner.setFilterMode(1);
        scanner.startDualScan();
        assertEquals("", recorder.results.get("com.example.system"));
        assertEquals("Trojan.Dex.Second", recorder.results.get("com.example.good"));
    }

    @Test
    public void checkOnePackageOrFile() throws Exception {
        // scanFile gets a name that matches no list line, so the hex result comes from the file's
        // bytes at the given path.
        SmartMedicScannerImpl scanner = scanner(new ScanRecorder());
        assertEquals("Android.Trojan.Bad", scanner.scanPackage("com.example.bad"));
        assertEquals("Android.Hex.Payload", scanner.scanKnownPackage("com.example.hexbad"));
        assertEquals("", scanner.scanPackage("com.example.good"));
        assertEquals("Android.Hex.Payload", scanner.scanFile("any.name", new File(dir, "hexbad.apk").getPath()));
        assertEquals("", scanner.scanFile("any.name", new File(dir, "good.apk").getPath()));
    }

    @Test
    public void pausedScanWaitsUntilResumed() throws Exception {
        // Pauses from inside the first detection callback, so exactly one package is reported
        // before the scan waits.
        ScanRecorder recorder = new ScanRecorder() {
            @Override
            public void onPackageDetected(String pkg, String info) {
                super.onPackageDetected(pkg, info);
                if (results.size() == 1)
                    paused.pauseScan();
            }
        };
        paused = scanner(recorder);
        new Thread(paused::startScan).start();

        // Polls for up to five seconds until the background scan reaches the paused state.
        long until = System.currentTimeMillis() + 5000;
        while (!paused.isPaused() && System.currentTimeMillis() < until)
            Thread.sleep(10);
        assertTrue(paused.isPaused());
        // Waits a while to show that no further detections arrive while paused.
        Thread.sleep(300);
        assertEquals(1, recorder.results.size());

        paused.resumeScan();
        // After resume, the scan reaches its end callback, releasing the latch, and every counted
        // package has been reported.
        assertTrue(recorder.ended.await(5, TimeUnit.SECONDS));
        assertFalse(paused.isPaused());
        assertEquals(recorder.count, recorder.results.size());
    }

    @Test
    public void cancelledScanStopsAndEnds() throws Exception {
        ScanRecorder recorder = new ScanRecorder() {
            @Override
            public void onPackageDetected(String pkg, String info) {
                super.onPackageDetected(pkg, info);
                // The join is bounded at two seconds, so a cancel that blocks on the scanning
                // thread cannot hang the callback forever.
                Thread canceller = new Thread(paused::cancelScan);   // as the screens do, from another thread
                canceller.start();
                try {
                    canceller.join(2000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        };
        paused = scanner(recorder);
        // The scan runs on the test thread here, so the checks below run only after startScan has
        // returned.
        paused.startScan();

        assertEquals(0, recorder.ended.getCount());
        // Cancelling in the first callback leaves one reported package out of more than one
        // counted, and the summary ends with "stopped".
        assertEquals(1, recorder.results.size());
        assertTrue(recorder.count > 1);
        assertTrue(recorder.summary, recorder.summary.endsWith("stopped"));
        assertFalse(paused.isRunning());
    }
}
