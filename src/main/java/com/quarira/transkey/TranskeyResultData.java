/*
 * Holds result values (several cipher text forms, the secure key, a data length, error details and
 * a result code) and writes every field into a Parcel in a fixed order for
 * TranskeyResultDataCreator to read back.
 */
package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

public class TranskeyResultData implements Parcelable {
	
	public String cipherData;
	public String cipherDataEx;
	public String cipherDataExWithPadding;
	public String cipherDataPBKDF;
	public String dummyData;
	public byte[] secureKey;
	public int dataLength;
	public String secureData;
	public String secureDataEx;
	public String errorMessage;
	public int error;
	public int resultCode;
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(this.cipherData);
		out.writeString(this.cipherDataEx);
		out.writeString(this.cipherDataExWithPadding);
		out.writeString(this.cipherDataPBKDF);
		out.writeString(this.dummyData);
		out.writeByteArray(this.secureKey);
		out.writeInt(this.dataLength);
		out.writeString(this.secureData);
		out.writeString(this.secureDataEx);
		out.writeString(this.errorMessage);
		out.writeInt(this.error);
		out.writeInt(this.resultCode);
	}
	
	public static final Creator<TranskeyResultData> CREATOR =  new TranskeyResultDataCreator();

}
