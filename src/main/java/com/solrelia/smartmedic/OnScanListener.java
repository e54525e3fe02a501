package com.solrelia.smartmedic;

/** What a scan reports, in order: its start, each package, and its end. */
public interface OnScanListener {

	/** A scan phase starts with count packages (1 for the root check). */
	void onScanStarted(String phase, int count);

	/** The permission risk score of one package. */
	void onPackageScored(String pkg, float score);

	/** One package checked: info is the detection, or "" when it is clean. */
	void onPackageDetected(String pkg, String info);

	/** The phase ended; summary tells of the last scan. */
	void onScanEnded(String summary);

	/** The root check's verdict: true when the device is rooted. */
	void onScanCompleted(boolean result);
}
