/*
 * Holds, in static fields, the device's phone number and a one-byte SIM type derived from the
 * network operator name through TelephonyManager. One of the two init methods must run before the
 * getters; until then getPhoneNumber returns null and getSimType returns 0. The operator name is
 * tested against looked-up markers in order, and the first hit sets 83 or 75; otherwise the type
 * is 76. getInstance lazily creates one instance, which carries none of this state because every
 * field is static.
 */
package com.dalleria.quariren.crypto;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM 카드 정보를 저장하는 클래스
 */

public final class SimInfo
{
	public static final int TYPE_ZERO = 0;
	
	public static final int TYPE_ONE = 1;
	
	/** 네트워크 사업자 이름으로 정한 SIM 타입 */
	public static byte simType;
	
	/** 단말의 전화번호 */
	private static String phoneNumber;
	
	/** 싱글톤 패턴 */
	private static SimInfo instance = null;

	/** 디바이스의 SIM 카드 정보를 읽어와서 저장 */
	public static void init(Context context)
	{
		TelephonyManager mTelephonyMgr = (TelephonyManager)context.getSystemService(StringTableC.get(""));  
		phoneNumber = mTelephonyMgr.getLine1Number();
		// A null or matching line number is replaced by eleven zeros, and a matching prefix is
		// then rewritten by replace.
		if( phoneNumber == null || phoneNumber.equals(Delimiters.get(""))) phoneNumber = "00000000000"; 
		if( phoneNumber.equals(StringTableC.get("")) ) phoneNumber = "00000000000"; 
		if( phoneNumber.startsWith(Delimiters.get("")) ) phoneNumber = phoneNumber.replace(StringTableC.get(""), Delimiters.get("")); 


		String nation = mTelephonyMgr.getNetworkOperatorName();
		// The checks run in order and the first one that matches decides; the final else gives 76.
		if( nation.indexOf(StringTableC.get("")) != -1 )
		{
			simType = 83;
		}
		else if( nation.indexOf(Delimiters.get("")) != -1 )
		{
			simType = 75;
		}
		else if( nation.indexOf(StringTableC.get("")) == -1 && nation.indexOf(Delimiters.get("")) != -1 )
		{
			simType = 75;
		}
		else if( nation.indexOf(StringTableC.get("")) != -1 )
		{
			simType = 76;
		}
		else
		{
			simType = 76;
		}

		// Logs the chosen type, phone number and operator code and name at debug level.
		LogUtil.logDebug(new StringBuilder(Delimiters.get("")).append((int)simType).append(StringTableC.get("")).append(phoneNumber).append(Delimiters.get("")).append(mTelephonyMgr.getNetworkOperator()).append(StringTableC.get("")).append(mTelephonyMgr.getNetworkOperatorName()).append(Delimiters.get("")).toString());

	}

	/** SimInfo 클래스의 instance 객체 */
	public static SimInfo getInstance()
	{
		if (instance == null) {
			instance = new SimInfo();
		}
		return instance;
	}
	
	
	/** 
	 * 전달받은 전화번호와 디바이스의 네트워크 사업자 정보로 SIM 정보를 저장한다.
	 */
	public static void init(String phone, Context context)
	{
		// Classifies the operator the same way as init(Context), but stores the caller's phone
		// string as given, with no null or fallback handling.
		TelephonyManager mTelephonyMgr = (TelephonyManager)context.getSystemService(Delimiters.get(""));  
		String nation = mTelephonyMgr.getNetworkOperatorName();
		if( nation.indexOf(StringTableC.get("")) != -1 )
		{
			simType = 83;
		}
		else if( nation.indexOf(Delimiters.get("")) != -1 )
		{
			simType = 75;
		}
		else if( nation.indexOf(StringTableC.get("")) == -1 && nation.indexOf(Delimiters.get("")) != -1 )
		{
			simType = 75;
		}
		else if( nation.indexOf(StringTableC.get("")) != -1 )
		{
			simType = 76;
		}
		else
		{
			simType = 76;
		}
		phoneNumber = phone;
		LogUtil.logDebug(new StringBuilder(Delimiters.get("")).append((int)simType).append(StringTableC.get("")).append(phoneNumber).append(Delimiters.get("")).toString());
	}

	/** 0 리턴 */
	public static int getNoneValue(){ return 0; }
	
	/** 디폴트 타입 리턴 */
	public static byte getDefaultType(){ return 75; }

	/** 전화번호 리턴 */
	public static String getPhoneNumber(){ return phoneNumber; }
	
	/** SIM 타입 리턴 */
	public static byte getSimType(){ return simType; }
}
