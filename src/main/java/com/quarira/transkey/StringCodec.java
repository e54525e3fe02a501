package com.quarira.transkey;

// Decoder of the hidden strings: the data was stripped, so each value is handed back unchanged.
public class StringCodec {

	public static String decode(String data) {
		return data;
	}

}
