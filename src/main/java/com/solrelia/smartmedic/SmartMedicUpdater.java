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
	
	void setForced(boolean isForced);
	
	boolean isUpdateAvailable() throws NetworkNotAvailableException;
	
	/** 로컬과 서버의 버전을 얻어옵니다.. */
	void checkUpdate() throws NetworkNotAvailableException;
	
	/** 최신 버전인가 아닌가를 불린값으로 반환합니다.. */
	boolean isUpToDate() throws NetworkNotAvailableException;
	
	/**기본 타임 아웃 연결설정.*/
	void setTimeout(int timeout);
	void setHandler(Handler handler);

	
	OnUpdateListener getUpdateListener();
	void setUpdateListener(OnUpdateListener updateListener);
	
	
	/** 서버 주소.. */
	public void setServerUrl(String serverUrl);
	
	void setSilent(boolean isSilent) ;
	/**
	 * 다운로드 가능한지 확인합니다.
	 * */
	boolean isReady();
	/**
	 * 다운로드 중 인지 확인 합니다.
	 * */
	boolean isDownloading();

	/** 로컬 디바이스 앱 버전 */
	String getLocalVersion();
	/** 서버 다운로드 할 URL */
	
	String getDownloadUrl() throws NetworkNotAvailableException;
	
	/** 패키지 명 */
	void setPackageName(String packageName) ;

	/** Get Message */
	String getUpdateMessage() throws NetworkNotAvailableException;
	
	/** 서버 버전정보를 얻어옵니다.. */
	public String getServerVersion();
	/** 패키지 명 */
	String getPackageName() ;
	/** 실제 파일 저장될 장소. */
	String getFilePath();

	boolean isInstalled() throws NetworkNotAvailableException; 
	
	void setCancelled(boolean isCancelled);
	boolean isCancelled();
	
	boolean isForced() throws NetworkNotAvailableException;
}
