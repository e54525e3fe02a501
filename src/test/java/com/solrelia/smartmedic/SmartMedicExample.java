/*
 * Walks the engine through one full scan on the Robolectric application and prints results without
 * asserting anything. It loads the engine, writes a one-line detection list naming a fake
 * installed package and sets a listener that prints each result. It then runs a full scan and a
 * single-package check.
 */
package com.solrelia.smartmedic;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.solrelia.smartmedic.core.SmartMedicScannerImpl;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** README example: drives the engine as the scan screens do. Run on its own:
 *  mvn -B test -Dtest=SmartMedicExample -Dsurefire.failIfNoSpecifiedTests=false */
@RunWith(RobolectricTestRunner.class)
public class SmartMedicExample {

    @Test
    public void scanInstalledApps() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SmartMedic.init(context);                                   // loads libsmartmedic
        File list = new File(context.getFilesDir(), "smartmedic.list");
        // A pkg line gives a package name and the detection name reported for it.
        Files.write(list.toPath(), "pkg com.example.bad Android.Trojan.Example\n".getBytes());
        System.out.println("engine loaded; detection list: " + list);

        PackageInfo bad = new PackageInfo();                        // an app to find
        bad.packageName = "com.example.bad";
        bad.applicationInfo = new ApplicationInfo();
        bad.applicationInfo.packageName = bad.packageName;
        // Registered with the shadow package manager so the installed-package listing the scan
        // reads includes it; no sourceDir is set here.
        shadowOf(context.getPackageManager()).installPackage(bad);

        SmartMedicScannerImpl scanner = new SmartMedicScannerImpl(context);
        scanner.setScanListener(new OnScanListener() {
            public void onScanStarted(String phase, int count) { System.out.println("scanning " + count + " apps"); }
            public void onPackageScored(String pkg, float score) { }
            public void onPackageDetected(String pkg, String info) {
                // An empty info string means the package had no detection, so it prints "clean"
                // instead.
                System.out.println("  " + pkg + ": " + (info.isEmpty() ? "clean" : info));
            }
            public void onScanEnded(String summary) { System.out.println("done: " + summary); }
            public void onScanCompleted(boolean result) { }
        });
        scanner.startScan();                                        // the basic engine's full scan
        // For a package listed on a pkg line, the scanner test expects scanPackage to return that
        // line's detection name.
        System.out.println("check one package: " + scanner.scanPackage("com.example.bad"));
    }
}
