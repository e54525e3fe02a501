package com.solrelia.smartmedic;

public interface SmartMedicScanner {
	
	final static String textB = "";
	final static int valueZero = 0;
	final static String textD = "";
	final static int valueOne = 1;
	final static String textK  = "";
	final static String textA = "";
	final static String textLower = "";

	void startScanning();
	String decodeCode(String path);
	String getCode(boolean close) ;
	String getCode(boolean close, String[] codeType) ;
	boolean isScanning();
	boolean isCameraOpen();
	void stopScanning();
	void flush();
	void release();
	void resume();
	void pause();
	void reset();
	boolean isAvailable();
	OnScanListener getScanListener();
	void setScanListener(OnScanListener scanListener);
	boolean isFlashOn();
	void setFlashOn(boolean isFlashOn);
	public boolean isFocused();
	boolean isSupported(String codeType);
	String formatCode(String code);
	void setCodeType(String codeType);
	void setAutoFocus(boolean isAutoFocus);
}
