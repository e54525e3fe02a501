/*
 * Holds the input options for a keypad request (length limits with their message strings, symbol
 * and space switches, button options and titles) and flattens them into a Parcel in a fixed order
 * that TranskeyParamsCreator must read back identically.
 */
package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

public class TranskeyParams implements Parcelable {
	public String disableSymbolMessage;
	public boolean disableSpace;
	public boolean disableSymbol;
	public String hint;
	public int inputMaxLength;
	public String maxLengthMessage;
	public int inputMinLength;
	public String minLengthMessage;
	public String nameLabel;
	public int inputType;
	public int keypadType;
	public String popupTitle;
	public int cancelBtnOption;
	public int completeBtnOption;

	/**
	 * Defaults: keypadType 5, inputType 0, a maximum length of 16 with minimum 0, disableSymbol
	 * and disableSpace false, both button options 0; every String field stays null.
	 */
	public TranskeyParams()
	{
		this.keypadType = 5;
		this.inputType = 0;
		this.inputMaxLength = 16;
		this.inputMinLength = 0;
		this.disableSymbol = false;
		this.disableSpace = false;
		this.cancelBtnOption = 0;
		this.completeBtnOption = 0;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(this.keypadType);
		out.writeInt(this.inputType);
		out.writeString(this.nameLabel);
		out.writeInt(this.inputMaxLength );
		out.writeInt(this.inputMinLength);
		out.writeBooleanArray(new boolean[] { this.disableSymbol});
		out.writeBooleanArray(new boolean[] { this.disableSpace });
		out.writeString(this.disableSymbolMessage);
		out.writeString(this.hint);
		out.writeString(this.maxLengthMessage);
		out.writeString(this.minLengthMessage);
		out.writeInt(this.cancelBtnOption );
		out.writeInt(this.completeBtnOption );
		out.writeString(this.popupTitle);
	}
	
	public static final Creator<TranskeyParams> CREATOR =  new TranskeyParamsCreator();

}
