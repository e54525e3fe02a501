package com.quarira.transkey;

// Decoder of the hidden strings: the data was stripped, so each value is handed back unchanged.
public class StringDecoderAlt {

	public static String decode(String data) {
		return data;
	}

	public static String decodeString(String data) {
		return data;
	}

}
