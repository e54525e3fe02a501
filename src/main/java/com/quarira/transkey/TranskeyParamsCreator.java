/*
 * Rebuilds TranskeyParams from a Parcel field by field. The reads must keep the writer's order and
 * types. The two booleans use the shared one-element-array flag reader.
 */
package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

// Reads TranskeyParams back in the order writeToParcel writes them.
public class TranskeyParamsCreator implements Parcelable.Creator<TranskeyParams> {

	@Override
	public TranskeyParams createFromParcel(Parcel in) {
		TranskeyParams p = new TranskeyParams();
		p.keypadType = in.readInt();
		p.inputType = in.readInt();
		p.nameLabel = in.readString();
		p.inputMaxLength = in.readInt();
		p.inputMinLength = in.readInt();
		// Both flags go through readFlag, so each must have been written as a one-element boolean
		// array.
		p.disableSymbol = TransKeyViewDataParcelCreator.readFlag(in);
		p.disableSpace = TransKeyViewDataParcelCreator.readFlag(in);
		p.disableSymbolMessage = in.readString();
		p.hint = in.readString();
		p.maxLengthMessage = in.readString();
		p.minLengthMessage = in.readString();
		p.cancelBtnOption = in.readInt();
		p.completeBtnOption = in.readInt();
		p.popupTitle = in.readString();
		return p;
	}

	@Override
	public TranskeyParams[] newArray(int size) {
		return new TranskeyParams[size];
	}

}
