/*
 * Thin wrappers over BouncyCastle's Hex: encode gives lower-case text, and both decode forms turn
 * hex text, given as a String or as bytes, back into raw bytes.
 */
package com.dalleria.quariren.crypto;

/** Lower-case hexadecimal text, through BouncyCastle's encoder. */
public final class Hex {

    public static String encode(byte[] data) {
        return org.bouncycastle.util.encoders.Hex.toHexString(data);
    }

    public static byte[] decode(String text) {
        return org.bouncycastle.util.encoders.Hex.decode(text);
    }

    public static byte[] decode(byte[] text) {
        return org.bouncycastle.util.encoders.Hex.decode(text);
    }
}
