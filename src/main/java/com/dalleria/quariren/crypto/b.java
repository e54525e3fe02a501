package com.dalleria.quariren.crypto;

/** Decoder of strings hidden in the build; the hidden values are not in the tree, so each call hands its argument back. */
public final class b {
    public static String anyValidIdentifierName(String s) {
        return s;
    }
}
