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
        scanActivity.scanFinished = false;
        scanActivity.libraryFailed = false;
        scanActivity.networkFailed = false;
        BackgroundScanActivity.lock.lock();
        CommonUtil.isRun = true;
        CommonUtil.isRunFromBackgroundScanActivity = true;
        if (scanActivity.customTarget != null) {
            scanActivity.smartMedicUpdater.setTarget(scanActivity.customTarget);
        } else {
            scanActivity.smartMedicUpdater.setTarget(scanActivity.defaultTarget);
        }
        // 업데이트 사전 체크 사용 시
        if (scanActivity.checkLibrary || scanActivity.checkNetwork) {
            try {
                boolean prepared = scanActivity.smartMedicUpdater.prepareCheck();
                scanActivity.smartMedicUpdater.isReady();
                if (prepared && scanActivity.checkLibrary && !scanActivity.smartMedicUpdater.isLibraryClean()) {
                    scanActivity.libraryFailed = true;
                }
                if (prepared && scanActivity.checkNetwork && !scanActivity.smartMedicUpdater.isNetworkClean()) {
                    scanActivity.networkFailed = true;
                }
                if (scanActivity.libraryFailed || scanActivity.networkFailed) {
                    scanActivity.scanFinished = true;
                    BackgroundScanActivity.dbManager.deleteVList();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (scanActivity.scanFinished && scanActivity.useCache) {
            CommonUtil.sendDeviceInfo(scanActivity.getApplicationContext(), scanActivity.extraInfo);
        }
        if (scanActivity.notifyOnFinish) {
            scanActivity.handler.sendEmptyMessage(12);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
        VLog.log(BackgroundScanActivity.TAG, StringHolder.decode(""));
        boolean ready;
        String tag;
        StringBuilder builder;
        if (Global.bBackgroundScan == 0) {
            try {
                BackgroundScanActivity.updateScanState(scanActivity, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ready = BackgroundScanActivity.isScanReady(scanActivity, false);
            tag = BackgroundScanActivity.TAG;
            builder = new StringBuilder();
            String prefix = EnvStringSelector.decode("");
            builder.insert(0, prefix).append(ready);
            String message = builder.toString();
            VLog.log(tag, message);
            if (!ready) {
                scanActivity.scanFinished = false;
                scanActivity.libraryFailed = false;
                scanActivity.networkFailed = false;
                BackgroundScanActivity.lock.unlock();
                CommonUtil.isRunFromBackgroundScanActivity = false;
                CommonUtil.isRun = false;
                return;
            }

            tag = BackgroundScanActivity.TAG;
            String logText = StringHolder.decode("");
            VLog.log(tag, logText);
        } else {
            if (scanActivity.closeOnStart) {
                scanActivity.setResult(1000);
                scanActivity.finish();
            }

            ready = BackgroundScanActivity.isScanReady(scanActivity, true);
            tag = BackgroundScanActivity.TAG;
            builder = new StringBuilder();
            String prefix = EnvStringSelector.decode("");
            builder.insert(0, prefix).append(ready);
            String message = builder.toString();
            VLog.log(tag, message);
            if (ready) {
                scanActivity.setResult(1000);
                scanActivity.finish();
            }

            try {
                BackgroundScanActivity.updateScanState(scanActivity, true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ready = BackgroundScanActivity.isScanReady(scanActivity, false);
            tag = BackgroundScanActivity.TAG;
            builder = new StringBuilder();
            String secondPrefix = StringHolder.decode("");
            builder.insert(0, secondPrefix).append(ready);
            String secondMessage = builder.toString();
            VLog.log(tag, secondMessage);
            if (!ready) {
                scanActivity.scanFinished = false;
                scanActivity.libraryFailed = false;
                scanActivity.networkFailed = false;
                BackgroundScanActivity.lock.unlock();
                CommonUtil.isRunFromBackgroundScanActivity = false;
                CommonUtil.isRun = false;
                return;
            }
            scanActivity.setResult(1000);
            scanActivity.finish();

            try {
                BackgroundScanActivity.updateScanState(scanActivity, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String logTag = BackgroundScanActivity.TAG;
        String endText = EnvStringSelector.decode("");
        VLog.log(logTag, endText);
        scanActivity.scanFinished = false;
        scanActivity.libraryFailed = false;
        scanActivity.networkFailed = false;
        scanActivity.startScan();
        tag = BackgroundScanActivity.TAG;
        String stepText = StringHolder.decode("");
        VLog.log(tag, stepText);
        BackgroundScanActivity.lock.unlock();
        CommonUtil.isRunFromBackgroundScanActivity = false;
        CommonUtil.isRun = false;
        logTag = BackgroundScanActivity.TAG;
        endText = EnvStringSelector.decode("");
        VLog.log(logTag, endText);
    }

    BackgroundScanWorkThread(BackgroundScanActivity activity) {
        this.scanActivity = activity;
    }
}
