package com.resource.text.codec;

/** Decoder of the background scan screen's hidden strings: hands its argument back unchanged. */
public final class TextDecoder {
    public static String decode(String s) {
        return s;
    }
}
