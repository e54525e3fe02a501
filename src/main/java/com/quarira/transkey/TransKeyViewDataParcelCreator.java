/*
 * Rebuilds a TransKeyViewDataParcel from a Parcel by reading each field in one fixed sequence. Any
 * change to that sequence, or to the type of one read, must be mirrored on the writing side, or
 * every later field is misread. readFlag is shared with TranskeyParamsCreator.
 */
package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

// Reads TransKeyViewDataParcel back in the order writeToParcel writes them.
public class TransKeyViewDataParcelCreator implements Parcelable.Creator<TransKeyViewDataParcel> {

	@Override
	public TransKeyViewDataParcel createFromParcel(Parcel in) {
		TransKeyViewDataParcel d = new TransKeyViewDataParcel();
		d.keypadType = in.readInt();
		d.layoutA = in.readInt();
		d.mode = in.readInt();
		d.countQ = in.readInt();
		d.titleText = in.readString();
		// createStringArray returns a new array read from the parcel, or null when a null array
		// was written; createByteArray below behaves the same way.
		d.labels = in.createStringArray();
		d.subtitle = in.readString();
		d.rawData = in.createByteArray();
		d.layoutB = in.readInt();
		d.countN = in.readInt();
		d.countL = in.readInt();
		d.flagP = readFlag(in);
		d.flagF = readFlag(in);
		d.flagI = readFlag(in);
		d.hintText = in.readString();
		d.errorText = in.readString();
		d.placeholderText = in.readString();
		d.layoutC = in.readInt();
		d.valueA = in.readInt();
		d.valueD = in.readInt();
		d.valueI = in.readInt();
		d.valueN = in.readInt();
		d.flagJ = readFlag(in);
		d.flagF2 = readFlag(in);
		d.footerText = in.readString();
		d.valueT = in.readInt();
		d.flagM = readFlag(in);
		d.valueG = in.readInt();
		d.valueG2 = in.readInt();
		d.flagJ2 = readFlag(in);
		d.flagE = readFlag(in);
		d.flagK = readFlag(in);
		d.valueH = in.readInt();
		d.flagR = readFlag(in);
		d.extraText = in.readString();
		return d;
	}

	// each flag is written as a one-element boolean array (TranskeyParams' flags too)
	static boolean readFlag(Parcel in) {
		// readBooleanArray throws unless the stored array length is exactly 1, the length of this
		// array.
		boolean[] flag = new boolean[1];
		in.readBooleanArray(flag);
		return flag[0];
	}

	@Override
	public TransKeyViewDataParcel[] newArray(int size) {
		return new TransKeyViewDataParcel[size];
	}

}
