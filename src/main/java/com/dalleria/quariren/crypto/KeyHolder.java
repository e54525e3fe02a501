package com.dalleria.quariren.crypto;

import java.math.BigInteger;

/** An RSA public key read from its PKCS#1 RSAPublicKey DER, plus the decoders of hidden strings kept under this name. */
public final class KeyHolder {
    public BigInteger modulus;
    public BigInteger exponent;
    /** Modulus size in 32-bit words. */
    public int keySize;

    public KeyHolder(byte[] der) throws CodecException {
        Asn1Codec codec = new Asn1Codec();
        int off = codec.decodeSequence(der, 0).headerLength;
        TlvNode n = codec.decodeInteger(der, off);
        TlvNode e = codec.decodeInteger(der, off + n.headerLength);
        modulus = new BigInteger(1, n.value);
        exponent = new BigInteger(1, e.value);
        keySize = (modulus.bitLength() + 31) / 32;
    }

    // The hidden values are not in the tree: each decoder hands its argument back.
    public static String decode(String s) {
        return s;
    }
    public static String decodeString(String s) {
        return s;
    }
    public static String unscramble(String s) {
        return s;
    }
    public static String resolve(String s) {
        return s;
    }
    public static String keyFor(String s) {
        return s;
    }
}
