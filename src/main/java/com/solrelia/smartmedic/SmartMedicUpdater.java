package com.solrelia.smartmedic;

import android.os.Handler;

public interface SmartMedicUpdater {

	public static interface OnUpdateListener {


		void onProgress(String message, int progress);
		
		/**
		 * 다운로드 된 파일로 설치화면을 보여줍니다.
		 * @param comment - comment
		 * @param filePath 파일 명.
		 * */
		void onComplete(String comment, String filePath);	
		
		/**
		 * 에러가 났습니다.
		 * @param message - 메세지
		 * */
		void onError(String message);	
		
		/**
		 * 경고를 출력합니다. 
		 *  @param title 타이틀.
		 *  @param message 메세지
		 * */
		void onWarning(String title, String message);

		void onMessage(String message);
		
	}
	String pathSeparator = "/";
	public final static String textA = "";
	public final static String textD = "";
	public final static String textB = "";
	public final static String textE = "";
	public final static String textE2 = "";
	public final static String textF = "";
	public final static String textK = "";
	public final static String textH = "";
	public final static String textLower = "";
	
	void setEnabled(boolean enabled);
	
	boolean updatePackages() throws NetworkNotAvailableException;
	
	/** 로컬과 서버의 버전을 얻어옵니다.. */
	void checkUpdate() throws NetworkNotAvailableException;
	
	/** 최신 버전인가 아닌가를 불린값으로 반환합니다.. */
	boolean isUpToDate() throws NetworkNotAvailableException;
	
	/** Picks one of the preset signature servers by its number. */
	void selectServer(int server);
	void setHandler(Handler handler);

	
	OnUpdateListener getUpdateListener();
	void setUpdateListener(OnUpdateListener updateListener);
	
	
	/** 서버 주소.. */
	public void setServerUrl(String serverUrl);
	
	void connectWifi(boolean connect) ;
	/**
	 * 다운로드 가능한지 확인합니다.
	 * */
	boolean isConnected();
	/**
	 * Updates the second engine's signatures; true when they were updated.
	 * */
	boolean updateSignatures();

	/** 로컬 디바이스 앱 버전 */
	String getLocalVersion();
	/** 서버 다운로드 할 URL */
	
	String getDownloadUrl() throws NetworkNotAvailableException;
	
	/** Base URL of the update info and of the engine's packages. */
	void setUpdateServerUrl(String serverUrl) ;

	/** Get Message */
	String getUpdateMessage() throws NetworkNotAvailableException;
	
	/** 서버 버전정보를 얻어옵니다.. */
	public String getServerVersion();
	/** 패키지 명 */
	String getPackageName() ;
	/** 실제 파일 저장될 장소. */
	String getFilePath();

	boolean isInstalled() throws NetworkNotAvailableException; 
	
	void setAutoEnabled(boolean enabled);
	boolean isNetworkAvailable();
	
	boolean updateLibrary() throws NetworkNotAvailableException;
}
