/*
 * Receives scanner callbacks and records progress and findings on the shared scan activity. A
 * start callback resets the counters and the target and, depending on the phase, replaces the
 * result list and the detected-package map. Each scored or detected package increments
 * scannedCount and updates scanTarget. A package scoring above 41 that is not already in
 * detectedPackages gets a new result map, which loadBaseInfo fills and which is then appended to
 * scanResultList and written to file. A detected package with non-empty info is saved to the
 * database list and added to detectedPackages. The end and completion callbacks post messages 97
 * and 2 to the activity handler.
 */
package com.WellaVik.quariRen.b2b2c.activity;

import com.WellaVik.quariRen.b2b2c.util.CommonUtil;
import com.WellaVik.quariRen.b2b2c.util.StringDecoder;
import com.WellaVik.quariRen.b2b2c.util.StringUnscrambler;
import com.solrelia.smartmedic.OnScanListener;
import com.solrelia.smartmedic.VLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class BackgroundScanListener implements OnScanListener {
    final BackgroundScanActivity scanActivity;
    /**
     * Holds the phase passed to the last onScanStarted; onScanEnded compares it to decide whether
     * to post message 97.
     */
    String currentPhase = "";

    BackgroundScanListener(BackgroundScanActivity activity) {
        this.scanActivity = activity;
    }

    @Override
    public void onScanStarted(String phase, int count) {
        scanActivity.scanActive = true;
        this.currentPhase = phase;
        scanActivity.maxCount = count;
        scanActivity.scannedCount = 0;
        scanActivity.detectedCount = 0;
        scanActivity.scanTarget = null;
        // One branch replaces both collections outright; the other creates the result list only
        // when none exists yet, so earlier results are kept.
        if (phase.equals("")) {
            scanActivity.scanResultList = new ArrayList();
            scanActivity.detectedPackages = new HashMap();
        } else {
            if (phase.equals("") && scanActivity.scanResultList == null) {
                scanActivity.scanResultList = new ArrayList();
            }
        }

    }

    @Override
    public void onPackageScored(String pkg, float score) {
        scanActivity.scanTarget = pkg;
        ++scanActivity.scannedCount;
        // Only scores strictly above 41 count as detections: a score of 41.0 is counted as scanned
        // but not detected, while 41.5 is both.
        if (score > 41.0F) {
            ++scanActivity.detectedCount;
            boolean contains = false;
            // A null map means nothing has been detected yet, so the package is treated as new.
            if (scanActivity.detectedPackages != null) {
                contains = scanActivity.detectedPackages.containsKey(pkg);
            }
            // Packages already put into detectedPackages by onPackageDetected are not listed a
            // second time here.
            if (!contains) {
                Map map = new HashMap();
                map.put(StringDecoder.decode(""), "");
                map.put(StringUnscrambler.decodeString(""), pkg);
                map.put(StringDecoder.decode(""), String.valueOf(score));
                map.put(StringUnscrambler.decodeString(""), StringDecoder.decode(""));
                scanActivity.loadBaseInfo(map);
                // Relies on scanResultList having already been created by onScanStarted.
                scanActivity.scanResultList.add(map);
                // The whole list is passed, not just the new entry, and contains is always false
                // at this point.
                CommonUtil.localMapWritetoFile(scanActivity.getApplicationContext(), scanActivity.scanResultList, scanActivity.packageName, contains);
            }
        }

    }

    @Override
    public void onPackageDetected(String pkg, String info) {
        scanActivity.scanTarget = pkg;
        ++scanActivity.scannedCount;
        // System apps are skipped after being counted, so they raise scannedCount but never
        // detectedCount in this method.
        if (CommonUtil.isSystemApp(scanActivity.getApplicationContext().getPackageManager(), pkg)) {
            return;
        }
        // Nothing is recorded when either the package name or the info is missing.
        if (pkg == null || info == null) {
            return;
        }

        VLog.log(BackgroundScanActivity.TAG, StringDecoder.decode("") + pkg + StringUnscrambler.decodeString("") + info + StringDecoder.decode(""));
        // Empty info means the package was scanned but not flagged.
        if (info.length() > 0) {
            ++scanActivity.detectedCount;
            if (info.contains(StringUnscrambler.decodeString(""))) {
                info = info.replace(StringDecoder.decode(""), "");
            }

            // Inserts into the database list only when checkVList(pkg) returns false.
            if (!BackgroundScanActivity.dbManager.checkVList(pkg)) {
                BackgroundScanActivity.dbManager.insertVList("", pkg, info, StringUnscrambler.decodeString(""));
            }

            // Created lazily because this callback can run when no phase has created the map.
            if (scanActivity.detectedPackages == null) {
                scanActivity.detectedPackages = new HashMap();
            }

            // Keyed by package name so that onPackageScored can skip packages already recorded
            // here.
            scanActivity.detectedPackages.put(pkg, pkg);
        }

    }

    @Override
    public void onScanEnded(String name) {
        scanActivity.scanActive = false;
        // Whether message 97 is posted depends on the phase recorded at start; for one phase it is
        // also withheld when cancelScan is set.
        if (this.currentPhase.equals("")) {
            if (!scanActivity.cancelScan) {
                scanActivity.handler.sendEmptyMessage(97);
            }
        } else {
            if (this.currentPhase.equals("")) {
                scanActivity.handler.sendEmptyMessage(97);
            }
        }
        // finishScan is called at every end, whether or not a message was posted.
        scanActivity.scanner.finishScan();
    }

    @Override
    public void onScanCompleted(boolean result) {
        // Completion only posts message 2; the result flag is not used.
        scanActivity.handler.sendEmptyMessage(2);
    }
}
