/*
 * Records one scan's callbacks so tests can assert on them. It keeps the started count, each
 * package's detection text by package, the end summary and a one-shot latch released at the end.
 * Fields are concurrent or volatile because a scan may run on another thread than the test.
 */
package com.solrelia.smartmedic;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/** Records what a scan reports through OnScanListener. */
class ScanRecorder implements OnScanListener {
    final Map<String, String> results = new ConcurrentHashMap<>();
    final CountDownLatch ended = new CountDownLatch(1);
    /**
     * Stays at -1 until onScanStarted runs, so a test can tell that no start was reported.
     */
    volatile int count = -1;
    volatile String summary;

    @Override
    public void onScanStarted(String phase, int count) {
        this.count = count;
    }

    @Override
    public void onPackageScored(String pkg, float score) {
    }

    @Override
    public void onPackageDetected(String pkg, String info) {
        results.put(pkg, info);
    }

    @Override
    public void onScanEnded(String summary) {
        this.summary = summary;
        ended.countDown();
    }

    @Override
    public void onScanCompleted(boolean result) {
    }
}
