package com.WellaVik.quariRen.b2b2c;

/** Decoder of the background scan screen's hidden strings: hands its argument back unchanged. */
public final class StringCipher {
    public static String decode(String s) {
        return s;
    }
}
