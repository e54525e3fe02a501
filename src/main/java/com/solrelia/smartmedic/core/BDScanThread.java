/*
 * Queues files for a malware scan and scans them one at a time on this background thread. Callers
 * append a path, a scanner, a label and a type through either add overload. run polls every 100
 * ms, and while the queue has entries scanNext scans the oldest one, builds a result text from the
 * scan code and threat type, reports it to the listener and removes the entry. The four lists are
 * parallel queues that grow and shrink together. add, removeFirst and pendingCount are
 * synchronized on the thread object.
 */
package com.solrelia.smartmedic.core;

import android.os.Handler;
import android.util.Log;

import com.bitdefender.antimalware.BDAVException;
import com.bitdefender.antimalware.BDAVScanner;
import com.dalleria.quariren.crypto.Asn1Codec;
import com.dalleria.quariren.crypto.StringTableD;
import com.solrelia.smartmedic.OnScanListener;

import java.util.ArrayList;

public final class BDScanThread extends Thread {
    /**
     * Entry i of filePaths, scanners, labels and types belongs to the same request, and index 0 is
     * always the oldest.
     */
    ArrayList filePaths;
    Handler handler;
    OnScanListener listener;
    ArrayList labels;
    /**
     * Counts every entry scanNext takes, whether or not its scan succeeded.
     */
    int scannedCount;
    boolean running;
    ArrayList scanners;
    ArrayList types;

    BDScanThread() {
        running = true;
        scannedCount = 0;
        filePaths = new ArrayList();
        scanners = new ArrayList();
        labels = new ArrayList();
        types = new ArrayList();
    }

    @Override
    public void run() {
        // Each pass sleeps 100 ms first, so a newly added file waits up to about that long; an
        // interrupt is printed and the loop carries on.
        while (running) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (pendingCount() <= 0) {
                continue;
            }
            scanNext();
        }
    }

    /**
     * Each overload replaces the stored handler or listener for all later results; this one leaves
     * listener unchanged, so results still go to whichever listener was set last.
     */
    synchronized void add(String filePath, BDAVScanner scanner, String label, int type, Handler handler) {
        filePaths.add(filePath);
        scanners.add(scanner);
        labels.add(label);
        types.add(Integer.valueOf(type));
        this.handler = handler;
    }

    synchronized void add(String filePath, BDAVScanner scanner, String label, int type, OnScanListener listener) {
        filePaths.add(filePath);
        scanners.add(scanner);
        labels.add(label);
        types.add(Integer.valueOf(type));
        this.listener = listener;
    }

    /**
     * Returns false without scanning when the queue is empty; otherwise scans the head entry,
     * reports it, removes it and returns true.
     */
    boolean scanNext() {
        if (filePaths.isEmpty() || scanners.isEmpty()) {
            return false;
        }

        String filePath = (String) filePaths.get(0);
        BDAVScanner scanner = (BDAVScanner) scanners.get(0);
        String label = (String) labels.get(0);
        Integer type = (Integer) types.get(0);

        scannedCount++;

        String resultText = "";
        int resultCode = 0;

        // If scanFile throws, resultCode stays 0 and the file takes the final else branch, like
        // any code other than 1, 2 or 3.
        try {
            resultCode = scanner.scanFile(filePath, 0);
        } catch (BDAVException exception) {
            exception.printStackTrace();
        }

        // For codes 2 and 3 the text is a prefix chosen by the code, then a part chosen by
        // getThreatType (2, 3, 4, 5 or any other), then the threat name.
        if (resultCode == 2 || resultCode == 3) {
            String prefix = "";

            if (resultCode == 2) {
                prefix = Asn1Codec.decode("");
            } else {
                prefix = StringTableD.decode("");
            }

            switch (scanner.getThreatType()) {
                case 2:
                    prefix += Asn1Codec.decode("");
                    break;

                case 5:
                    prefix += StringTableD.decode("");
                    break;

                case 3:
                    prefix += Asn1Codec.decode("");
                    break;

                case 4:
                    prefix += StringTableD.decode("");
                    break;

                default:
                    prefix += Asn1Codec.decode("");
                    break;
            }

            resultText = prefix + scanner.getThreatName();
        } else if (resultCode == 1) {
            resultText = StringTableD.decode("");
        } else {
            resultText = Asn1Codec.decode("");
        }

        String displayText = label + StringTableD.decode("") + resultText;

        // When resultText equals the decoded comparison text, ignoring case, the listener gets an
        // empty string; otherwise it gets a decoded lead text plus resultText.
        if (listener != null) {
            if (!resultText.equalsIgnoreCase(Asn1Codec.decode(""))) {
                listener.onPackageDetected(filePath, StringTableD.decode("") + resultText);
            } else {
                listener.onPackageDetected(filePath, "");
            }
        }

        // The entry is removed only after the listener returns, so pendingCount still counts it
        // during the callback.
        removeFirst();

        Log.d(Asn1Codec.decode(""), StringTableD.decode("") + displayText);
        return true;
    }

    /**
     * Removes index 0 from all four lists together; on an empty queue remove(0) throws
     * IndexOutOfBoundsException, so callers first check for an entry, as scanNext does.
     */
    synchronized void removeFirst() {
        filePaths.remove(0);
        scanners.remove(0);
        labels.remove(0);
        types.remove(0);
    }

    synchronized int pendingCount() {
        return filePaths.size();
    }
}
