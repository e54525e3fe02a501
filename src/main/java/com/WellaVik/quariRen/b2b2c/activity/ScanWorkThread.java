/*
 * Worker thread for the foreground scan. It clears the update flags, takes the shared scan lock,
 * points the updater at a server and, if asked, checks library and network state. It then runs
 * checks and the scan before releasing the lock. A needed update empties the VList first.
 */
package com.WellaVik.quariRen.b2b2c.activity;

import com.WellaVik.quariRen.b2b2c.util.CommonUtil;

final class ScanWorkThread extends Thread {
    final ScanActivity scanActivity;

    @Override
    public void run() {
        scanActivity.updateNeeded = false;
        scanActivity.updateRequired = false;
        scanActivity.needsRemoteUpdate = false;
        // The static scanLock makes a second scan wait until this one unlocks; meanwhile the
        // CommonUtil flag also makes ScanLayoutClickListener ignore clicks.
        ScanActivity.scanLock.lock();
        CommonUtil.isRunFromScanActivity = true;
        // An explicit serverUrl takes precedence over choosing a server by scanMode.
        if (scanActivity.serverUrl != null) {
            scanActivity.updater.setServerUrl(scanActivity.serverUrl);
        } else {
            scanActivity.updater.selectServer(scanActivity.scanMode);
        }
        // 업데이트 사전 체크 사용 시
        if (scanActivity.checkLibrary || scanActivity.checkNetwork) {
            try {
                // No connection only posts toast 14, and the checks go on; prepared gates both
                // update flags, so when no network is available neither flag is set.
                boolean prepared = scanActivity.updater.isNetworkAvailable();
                if (!scanActivity.updater.isConnected()) {
                    scanActivity.handler.sendEmptyMessage(14);
                }
                if (prepared && scanActivity.checkLibrary && !scanActivity.updater.isInstalled()) {
                    scanActivity.updateRequired = true;
                }
                if (prepared && scanActivity.checkNetwork && !scanActivity.updater.isUpToDate()) {
                    scanActivity.needsRemoteUpdate = true;
                }
                // Either a missing library or an out-of-date state marks an update and deletes the
                // stored detections.
                if (scanActivity.updateRequired || scanActivity.needsRemoteUpdate) {
                    scanActivity.updateNeeded = true;
                    ScanActivity.dbManager.deleteVList();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (scanActivity.updateNeeded && scanActivity.useCache) {
            CommonUtil.sendDeviceInfo(scanActivity.getApplicationContext(), scanActivity.extraInfo);
        }
        if (scanActivity.notifyOnFinish) {
            // Posts toast 12, waits one second, then posts 11, which dismisses a spinner only if
            // one exists.
            scanActivity.handler.sendEmptyMessage(12);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            scanActivity.handler.sendEmptyMessage(11);
        }
        try {
            // A failure in runChecks is logged and does not stop runScan.
            scanActivity.runChecks();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The update flags are cleared again, so runScan always sees them as false.
        scanActivity.updateNeeded = false;
        scanActivity.updateRequired = false;
        scanActivity.needsRemoteUpdate = false;
        scanActivity.runScan();
        ScanActivity.scanLock.unlock();
        CommonUtil.isRunFromScanActivity = false;
    }

    ScanWorkThread(ScanActivity activity) {
        this.scanActivity = activity;
    }
}
