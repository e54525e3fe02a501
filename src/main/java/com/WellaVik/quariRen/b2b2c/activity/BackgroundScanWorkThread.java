/*
 * Runs the pre-scan and scan sequence for the background scan activity off the main thread. It
 * first clears the update flags, takes the activity's static lock, sets the shared CommonUtil run
 * flags and picks the updater's server. When checkLibrary or autoUpdate is set, it then decides
 * whether a download or a forced update is needed, clearing the stored list if so. Next it runs
 * runChecks and beforeScan in one of two orders chosen by Global.bBackgroundScan, and calls
 * startScan only if beforeScan reports ready. Both early returns and the normal end reset the
 * update flags, release the lock and clear the run flags; the activity may be finished before the
 * scan starts.
 */
package com.WellaVik.quariRen.b2b2c.activity;

import com.WellaVik.quariRen.b2b2c.util.CommonUtil;
import com.WellaVik.quariRen.b2b2c.util.Global;
import com.WellaVik.quariRen.b2b2c.util.StringHolder;
import com.solrelia.smartmedic.VLog;
import com.quariren.envstrings.EnvStringSelector;

final class BackgroundScanWorkThread extends Thread {
    final BackgroundScanActivity scanActivity;

    @Override
    public void run() {
        scanActivity.updateNeeded = false;
        scanActivity.needDownload = false;
        scanActivity.forceUpdate = false;
        // Held until one of the unlock calls below, so each return path has to release it before
        // returning.
        BackgroundScanActivity.lock.lock();
        CommonUtil.isRun = true;
        CommonUtil.isRunFromBackgroundScanActivity = true;
        // An explicit serverUrl overrides server selection by scanLevel.
        if (scanActivity.serverUrl != null) {
            scanActivity.smartMedicUpdater.setServerUrl(scanActivity.serverUrl);
        } else {
            scanActivity.smartMedicUpdater.selectServer(scanActivity.scanLevel);
        }
        // 업데이트 사전 체크 사용 시
        if (scanActivity.checkLibrary || scanActivity.autoUpdate) {
            // A failure in the network or version checks is logged and leaves the flags as already
            // set, and the thread goes on to the scan.
            try {
                boolean prepared = scanActivity.smartMedicUpdater.isNetworkAvailable();
                scanActivity.smartMedicUpdater.isConnected();
                // Both checks require an available network: needDownload comes from a missing
                // install, and forceUpdate from an out-of-date one.
                if (prepared && scanActivity.checkLibrary && !scanActivity.smartMedicUpdater.isInstalled()) {
                    scanActivity.needDownload = true;
                }
                if (prepared && scanActivity.autoUpdate && !scanActivity.smartMedicUpdater.isUpToDate()) {
                    scanActivity.forceUpdate = true;
                }
                // Either condition marks an update as needed and deletes the stored list through
                // deleteVList.
                if (scanActivity.needDownload || scanActivity.forceUpdate) {
                    scanActivity.updateNeeded = true;
                    BackgroundScanActivity.dbManager.deleteVList();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Device info is sent only for the profile type, and only when an update is needed.
        if (scanActivity.updateNeeded && scanActivity.isProfileType) {
            CommonUtil.sendDeviceInfo(scanActivity.getApplicationContext(), scanActivity.profileXmlData);
        }
        // Posts message 12 to the handler and pauses one second before continuing; an interruption
        // is logged and ignored.
        if (scanActivity.requireUserConfirm) {
            scanActivity.handler.sendEmptyMessage(12);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
        VLog.log(BackgroundScanActivity.TAG, StringHolder.decode(""));
        boolean ready;
        // With bBackgroundScan at 0 the order is runChecks(false) then beforeScan(false); any
        // other value runs beforeScan(true), runChecks(true), beforeScan(false), then
        // runChecks(false).
        if (Global.bBackgroundScan == 0) {
            try {
                scanActivity.runChecks(false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ready = scanActivity.beforeScan(false);
            VLog.log(BackgroundScanActivity.TAG, EnvStringSelector.decode("") + ready);
            // When not ready, the thread ends without scanning and undoes the flags and the lock
            // taken above.
            if (!ready) {
                scanActivity.updateNeeded = false;
                scanActivity.needDownload = false;
                scanActivity.forceUpdate = false;
                BackgroundScanActivity.lock.unlock();
                CommonUtil.isRunFromBackgroundScanActivity = false;
                CommonUtil.isRun = false;
                return;
            }

            VLog.log(BackgroundScanActivity.TAG, StringHolder.decode(""));
        } else {
            // When opened from a notification, the activity returns 1000 and finishes at once,
            // while this thread keeps running the checks.
            if (scanActivity.fromNotification) {
                scanActivity.setResult(1000);
                scanActivity.finish();
            }

            ready = scanActivity.beforeScan(true);
            VLog.log(BackgroundScanActivity.TAG, EnvStringSelector.decode("") + ready);
            // finish only ends the activity; this thread continues to the next steps whether or
            // not ready is true.
            if (ready) {
                scanActivity.setResult(1000);
                scanActivity.finish();
            }

            try {
                scanActivity.runChecks(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ready = scanActivity.beforeScan(false);
            VLog.log(BackgroundScanActivity.TAG, StringHolder.decode("") + ready);
            if (!ready) {
                scanActivity.updateNeeded = false;
                scanActivity.needDownload = false;
                scanActivity.forceUpdate = false;
                BackgroundScanActivity.lock.unlock();
                CommonUtil.isRunFromBackgroundScanActivity = false;
                CommonUtil.isRun = false;
                return;
            }
            // Reached only when the second beforeScan reports ready; the activity finishes before
            // the final runChecks and the scan, which still use its fields.
            scanActivity.setResult(1000);
            scanActivity.finish();

            try {
                scanActivity.runChecks(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        VLog.log(BackgroundScanActivity.TAG, EnvStringSelector.decode(""));
        // The flags are cleared before startScan, as on the early-return paths.
        scanActivity.updateNeeded = false;
        scanActivity.needDownload = false;
        scanActivity.forceUpdate = false;
        scanActivity.startScan();
        VLog.log(BackgroundScanActivity.TAG, StringHolder.decode(""));
        // Released only after startScan returns, so another thread waiting on the lock cannot
        // proceed while this scan is being started.
        BackgroundScanActivity.lock.unlock();
        CommonUtil.isRunFromBackgroundScanActivity = false;
        CommonUtil.isRun = false;
        VLog.log(BackgroundScanActivity.TAG, EnvStringSelector.decode(""));
    }

    BackgroundScanWorkThread(BackgroundScanActivity activity) {
        this.scanActivity = activity;
    }
}
