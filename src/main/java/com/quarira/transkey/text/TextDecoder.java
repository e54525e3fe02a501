package com.quarira.transkey.text;

// Decoder of the hidden strings: the data was stripped, so each value is handed back unchanged.
public class TextDecoder {

	public static String decode(String data) {
		return data;
	}

}
