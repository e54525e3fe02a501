package com.dalleria.quariren.crypto;

/** Decoder of strings hidden in the build; the hidden values are not in the tree, so each call hands its argument back. */
public final class StringTableC {
    public static String lookup(String s) {
        return s;
    }
    public static String get(String s) {
        return s;
    }
    public static String decode(String s) {
        return s;
    }
    public static String unscramble(String s) {
        return s;
    }
}
