/*
 * Reads and writes a PKCS#8 PrivateKeyInfo that holds an RSA key and, optionally, one attribute
 * carrying a random value R as a BIT STRING. Parsing skips the version and algorithm, keeps the
 * OCTET STRING contents as the key and, if bytes remain, descends through the [0] wrapper, the
 * attribute SEQUENCE, its OID and its SET to the BIT STRING. setKey goes the other way and also
 * stores its inputs, so getBytes and getSalt report whichever of the two ran last.
 */
package com.dalleria.quariren.crypto;

/**
 * A decrypted private key: the PKCS#8 PrivateKeyInfo with its PKCS#1 RSA key and the randomNum attribute R.
 */
public final class PrivateKeyInfo {
    /** randomNum attribute, 1.2.410.200004.10.1.1.3 */
    private static final byte[] RANDOM_NUM = {0x06, 0x0A, 0x2A, (byte) 0x83, 0x1A, (byte) 0x8C, (byte) 0x9A, 0x44, 0x0A, 0x01, 0x01, 0x03};
    private final Asn1Codec codec = new Asn1Codec();
    private byte[] key;
    private byte[] salt;

    public PrivateKeyInfo() {
    }

    /** Parses a PrivateKeyInfo. */
    public PrivateKeyInfo(byte[] pkcs8) throws CodecException {
        TlvNode info = codec.decodeSequence(pkcs8, 0);
        int end = info.headerLength + info.length;
        int pos = info.headerLength;
        // The version INTEGER is decoded as a whole element, so its header length covers all of
        // it.
        pos += codec.decodeInteger(pkcs8, pos).headerLength;
        TlvNode algorithm = codec.decodeSequence(pkcs8, pos);
        pos += algorithm.headerLength + algorithm.length;
        TlvNode octets = codec.decodeOctetString(pkcs8, pos);
        key = octets.value;
        pos += octets.headerLength;
        // Attributes are optional; without them salt stays null.
        if (pos < end) {
            pos += codec.decodeContextTag(pkcs8, pos).headerLength;
            pos += codec.decodeSequence(pkcs8, pos).headerLength;
            // The OID is skipped without being compared, so the first attribute's BIT STRING is
            // taken as R.
            pos += codec.decodeOid(pkcs8, pos).headerLength;
            pos += codec.decodeSet(pkcs8, pos).headerLength;
            salt = codec.decodeBitString(pkcs8, pos).value;
        }
    }

    /** The PKCS#1 RSAPrivateKey. */
    public byte[] getBytes() {
        return key;
    }

    /** The randomNum R, or null when the key has none. */
    public byte[] getSalt() {
        return salt;
    }

    /** Builds the PrivateKeyInfo DER of an RSA key and its randomNum R. */
    public byte[] setKey(byte[] rsaKey, byte[] r) {
        key = rsaKey;
        salt = r;
        // Version 0 as a literal INTEGER, then the fixed algorithm identifier, then the key
        // wrapped in an OCTET STRING.
        byte[] head = concat(new byte[] {Asn1Codec.INTEGER_TAG, 1, 0}, DerIdentifiers.PUBLIC_KEY_ALGORITHM, codec.encodeOctetString(rsaKey));
        if (r == null) {
            return codec.encodeSequence(head);
        }
        // The leading zero byte is the BIT STRING's unused-bits count, so R is stored as whole
        // bytes.
        byte[] bits = codec.encodeTagged(Asn1Codec.BIT_STRING_TAG, concat(new byte[1], r));
        byte[] attribute = codec.encodeSequence(concat(RANDOM_NUM, codec.encodeSet(bits)));
        // The attribute goes under constructed context tag [0], the same layout the parser walks.
        return codec.encodeSequence(concat(head, codec.encodeContextConstructed(attribute, (byte) 0)));
    }

    /**
     * Joins the parts in order into one new array, with one pass to size it and one to copy.
     */
    private static byte[] concat(byte[]... parts) {
        int n = 0;
        for (byte[] p : parts) n += p.length;
        byte[] out = new byte[n];
        n = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, out, n, p.length);
            n += p.length;
        }
        return out;
    }
}
