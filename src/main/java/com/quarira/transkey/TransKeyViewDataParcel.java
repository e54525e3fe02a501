/*
 * Carries keypad-related labels, texts, flags and numbers between Android components as a
 * Parcelable. The constructor sets defaults for part of the fields, and writeToParcel flattens all
 * of them in one fixed order that the TransKeyViewDataParcelCreator behind CREATOR has to read
 * back in the same order, because a Parcel stores values by position only.
 */
package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

public class TransKeyViewDataParcel implements Parcelable
{
	boolean flagE;
	boolean flagF;
	boolean flagF2;
	boolean flagI;
	boolean flagJ;
	boolean flagJ2;
	boolean flagK;
	boolean flagM;
	boolean flagP;
	boolean flagR;
	String[] labels;
	int layoutA;
	int layoutB;
	int layoutC;
	int countL;
	int countN;
	int countQ;
	int keypadType;
	byte[] rawData;
	int valueA;
	int valueD;
	int valueG;
	int valueG2;
	int valueH;
	int valueI;
	int valueN;
	int valueT;
	int mode;
	String hintText;
	String errorText;
	String placeholderText;
	String subtitle;
	String footerText;
	String extraText;
	String titleText;
	
	/**
	 * Fields not set here keep Java defaults: keypadType, mode, countL, countN, countQ, flagF,
	 * flagI and flagP are 0 or false, titleText, hintText, extraText and rawData are null, and
	 * labels holds two null entries.
	 */
	public TransKeyViewDataParcel()
	{
		this.layoutA = 0;
		this.layoutB = 0;
		this.layoutC	 = 0;
		
		this.labels = new String[2];

		this.subtitle = "";
		this.errorText = "";
		this.placeholderText = "";
		this.valueA = 0;
	    this.valueD = 0;
	    this.valueI = 0;
	    this.valueN = 0;
	    this.flagJ = false;
	   this.flagF2 = false;
		this.footerText = "";
		this.valueT = 0;
		this.flagM = false;
		this.valueG = 0;
		this.valueG2 = 0;
		this.flagJ2 = false;
		this.flagE = false;
		this.flagK = false;
		this.flagR = false;
		this.valueH = 0;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(this.keypadType);
		out.writeInt(this.layoutA);
		out.writeInt(this.mode);
		out.writeInt(this.countQ);
		out.writeString(this.titleText);
		out.writeStringArray(this.labels);
		out.writeString(this.subtitle);
		out.writeByteArray(this.rawData);
		out.writeInt(this.layoutB);
		out.writeInt(this.countN);
		out.writeInt(this.countL);
		out.writeBooleanArray(new boolean[] { this.flagP });
		out.writeBooleanArray(new boolean[] { this.flagF });
		out.writeBooleanArray(new boolean[] { this.flagI });
		out.writeString(this.hintText);
		out.writeString(this.errorText);
		out.writeString(this.placeholderText);
		out.writeInt(this.layoutC);
		out.writeInt(this.valueA);
		out.writeInt(this.valueD);
		out.writeInt(this.valueI);
		out.writeInt(this.valueN);
		out.writeBooleanArray(new boolean[] {this.flagJ });
		out.writeBooleanArray(new boolean[] { this.flagF2 });
		out.writeString(this.footerText);
		out.writeInt(this.valueT);
		out.writeBooleanArray(new boolean[] { this.flagM });
		out.writeInt(this.valueG);
		out.writeInt(this.valueG2);
		out.writeBooleanArray(new boolean[] { this.flagJ2 });
		out.writeBooleanArray(new boolean[] { this.flagE });
		out.writeBooleanArray(new boolean[] { this.flagK });
		out.writeInt(this.valueH);
		out.writeBooleanArray(new boolean[] { this.flagR });
		out.writeString(this.extraText);
	    
	}
	
	/**
	 * Parcelable requires this static field to rebuild instances from a Parcel.
	 */
	public static final Creator<TransKeyViewDataParcel> CREATOR =  new TransKeyViewDataParcelCreator();
}
