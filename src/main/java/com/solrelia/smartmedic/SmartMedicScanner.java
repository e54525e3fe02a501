/*
 * Declares what a scanner offers: starting, pausing, resuming and cancelling scans, dual scans,
 * root checks, permission scoring, scans of a single package, and loading or destroying a second
 * engine, with callbacks going to an OnScanListener.
 */
package com.solrelia.smartmedic;

public interface SmartMedicScanner {
	
	/**
	 * Fields in an interface are implicitly public, static and final, so these are shared
	 * constants for every implementation.
	 */
	final static String textB = "";
	final static int valueZero = 0;
	final static String textD = "";
	final static int valueOne = 1;
	final static String textK  = "";
	final static String textA = "";
	final static String textLower = "";

	void pauseScan();
	String scanPackage(String packageName);
	String checkRoot(boolean flag) ;
	String checkRoot(boolean flag, String[] rootInfo) ;
	boolean isRooted();
	boolean destroySecondEngine();
	void scorePermissions();
	void cancelScan();
	void scorePermissionsUnlessRooted();
	void startScan();
	void resumeScan();
	void startDualScan();
	boolean loadSecondEngine();
	OnScanListener getScanListener();
	void setScanListener(OnScanListener scanListener);
	boolean isRunning();
	void checkRootAndScan(boolean flag);
	public boolean isPaused();
	boolean scorePermissions(String target);
	String scanKnownPackage(String packageName);
	void setScanScope(String scanScope);
	void setSecondEngineEnabled(boolean enabled);
}
