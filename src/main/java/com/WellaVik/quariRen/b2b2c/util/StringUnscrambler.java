package com.WellaVik.quariRen.b2b2c.util;

/** Decoder of hidden strings: hands its argument back unchanged. */
public final class StringUnscrambler {
    public static String decodeString(String s) {
        return s;
    }
}
