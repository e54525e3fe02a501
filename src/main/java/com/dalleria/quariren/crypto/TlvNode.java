package com.dalleria.quariren.crypto;

/** One decoded DER element as Asn1Codec returns it. */
public final class TlvNode {
    /** Bytes read: the header only for SEQUENCE, SET and context tags, the whole element otherwise. */
    public int headerLength;
    /** Content length. */
    public int length;
    public byte[] value;
    public boolean boolValue;
    public int intValue;
    public byte unusedBits;
    /** Context tag number. */
    public int kind;
}
