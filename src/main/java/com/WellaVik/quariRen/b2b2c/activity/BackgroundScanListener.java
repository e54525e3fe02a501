package com.WellaVik.quariRen.b2b2c.activity;

import android.content.Context;
import android.content.pm.PackageManager;

import com.WellaVik.quariRen.b2b2c.util.CommonUtil;
import com.WellaVik.quariRen.b2b2c.util.StringUnscrambler;
import com.WellaVik.quariRen.b2b2c.util.StringDecoder;
import com.solrelia.smartmedic.OnScanListener;
import com.solrelia.smartmedic.VLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class BackgroundScanListener implements OnScanListener {
    final BackgroundScanActivity scanActivity;
    String lastKey = "";

    BackgroundScanListener(BackgroundScanActivity activity) {
        this.scanActivity = activity;
    }

    @Override
    public void onScanStarted(String phase, int count) {
        scanActivity.scanActive = true;
        this.lastKey = phase;
        scanActivity.maxCount = count;
        scanActivity.scannedCount = 0;
        scanActivity.detectedCount = 0;
        scanActivity.scanTarget = null;
        boolean matchesFirst = phase.equals("");
        if (matchesFirst) {
            scanActivity.scanResultList = new ArrayList();
            scanActivity.detectedPackages = new HashMap();
        } else {
            boolean matchesSecond = phase.equals("");
            if (matchesSecond && scanActivity.scanResultList == null) {
                scanActivity.scanResultList = new ArrayList();
            }
        }

    }

    @Override
    public void onPackageScored(String pkg, float score) {
        scanActivity.scanTarget = pkg;
        ++scanActivity.scannedCount;
        if (score > 41.0F) {
            ++scanActivity.detectedCount;
            boolean contains = false;
            if (scanActivity.detectedPackages != null) {
                contains = scanActivity.detectedPackages.containsKey(pkg);
            }
            if (!contains) {
                Map map = new HashMap();
                String blank = "";
                map.put(StringDecoder.decode(""), blank);
                map.put(StringUnscrambler.decodeString(""), pkg);
                String scoreText = String.valueOf(score);
                map.put(StringDecoder.decode(""), scoreText);
                map.put(StringUnscrambler.decodeString(""), StringDecoder.decode(""));
                scanActivity.loadBaseInfo(map);
                scanActivity.scanResultList.add(map);
                Context context = scanActivity.getApplicationContext();
                String packageName = scanActivity.packageName;
                CommonUtil.localMapWritetoFile(context, scanActivity.scanResultList, packageName, contains);
            }
        }

    }

    @Override
    public void onPackageDetected(String pkg, String info) {
        scanActivity.scanTarget = pkg;
        ++scanActivity.scannedCount;
        PackageManager pm = scanActivity.getApplicationContext().getPackageManager();
        boolean systemApp = CommonUtil.isSystemApp(pm, pkg);
        if (systemApp) {
            return;
        }
        if (pkg == null || info == null) {
            return;
        }

        String tag = BackgroundScanActivity.TAG;
        StringBuilder builder = new StringBuilder();
        String part = StringDecoder.decode("");
        builder.insert(0, part).append(pkg);
        part = StringUnscrambler.decodeString("");
        builder.append(part).append(info);
        part = StringDecoder.decode("");
        String message = builder.append(part).toString();
        VLog.log(tag, message);
        int length = info.length();
        if (length > 0) {
            ++scanActivity.detectedCount;
            boolean contains = info.contains(StringUnscrambler.decodeString(""));
            if (contains) {
                String from = StringDecoder.decode("");
                String to = "";
                info = info.replace(from, to);
            }

            boolean listed = BackgroundScanActivity.dbManager.checkVList(pkg);
            if (!listed) {
                String first = "";
                String listType = StringUnscrambler.decodeString("");
                BackgroundScanActivity.dbManager.insertVList(first, pkg, info, listType);
            }

            if (scanActivity.detectedPackages == null) {
                scanActivity.detectedPackages = new HashMap();
            }

            scanActivity.detectedPackages.put(pkg, pkg);
        }

    }

    @Override
    public void onScanEnded(String name) {
        scanActivity.scanActive = false;
        String label = this.lastKey;
        boolean matched = label.equals("");
        if (matched) {
            matched = scanActivity.cancelScan;
            if (!matched) {
                scanActivity.handler.sendEmptyMessage(97);
            }
        } else {
            label = this.lastKey;
            matched = label.equals("");
            if (matched) {
                scanActivity.handler.sendEmptyMessage(97);
            }
        }
        scanActivity.scanner.finishScan();
    }

    @Override
    public void onScanCompleted(boolean result) {
        scanActivity.handler.sendEmptyMessage(2);
    }
}
