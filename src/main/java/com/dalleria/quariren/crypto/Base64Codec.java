package com.dalleria.quariren.crypto;

/** Base64 without line breaks. */
public final class Base64Codec {

    public static byte[] encode(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }
}
