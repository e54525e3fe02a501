package com.text.decoder.util;

/** Decoder of the scan screen's hidden strings: hands its argument back unchanged. */
public final class StringDecoder {
    public static String decode(String s) {
        return s;
    }
}
