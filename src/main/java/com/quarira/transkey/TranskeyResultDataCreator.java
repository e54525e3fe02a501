/*
 * Rebuilds a TranskeyResultData from a Parcel in a fixed sequence of reads that the writer must
 * match. The secure key is the only byte array; the other fields are strings and ints.
 */
package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

// Reads TranskeyResultData back in the order writeToParcel writes them.
public class TranskeyResultDataCreator implements Parcelable.Creator<TranskeyResultData> {

	@Override
	public TranskeyResultData createFromParcel(Parcel in) {
		TranskeyResultData r = new TranskeyResultData();
		r.cipherData = in.readString();
		r.cipherDataEx = in.readString();
		r.cipherDataExWithPadding = in.readString();
		r.cipherDataPBKDF = in.readString();
		r.dummyData = in.readString();
		// createByteArray gives null when a null array was written.
		r.secureKey = in.createByteArray();
		r.dataLength = in.readInt();
		r.secureData = in.readString();
		r.secureDataEx = in.readString();
		r.errorMessage = in.readString();
		r.error = in.readInt();
		r.resultCode = in.readInt();
		return r;
	}

	@Override
	public TranskeyResultData[] newArray(int size) {
		return new TranskeyResultData[size];
	}

}
