package com.WellaVik.quariRen.b2b2c.util;

/** Decoder of hidden strings: hands its argument back unchanged. */
public final class StringDecoder {
    public static String decode(String s) {
        return s;
    }
}
