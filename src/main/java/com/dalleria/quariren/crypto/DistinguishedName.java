/*
 * Walks a DER Name, a SEQUENCE of SETs of attribute SEQUENCEs, and keeps the value bytes of CN, O,
 * C and up to eight OU attributes. Other attribute types are skipped, and a later CN, O or C
 * replaces an earlier one.
 */
package com.dalleria.quariren.crypto;

/** An X.500 Name: the values of its CN, OU, O and C attributes. */
public final class DistinguishedName {
    private static final byte[] CN = {0x55, 0x04, 0x03};
    private static final byte[] OU = {0x55, 0x04, 0x0B};
    private static final byte[] O = {0x55, 0x04, 0x0A};
    private static final byte[] C = {0x55, 0x04, 0x06};

    /** Number of OU values in units. */
    public int unitCount;
    /**
     * Only the first eight OU values are kept; any further ones are dropped.
     */
    public byte[][] units = new byte[8][];
    /**
     * Stays empty when the name has no such attribute.
     */
    public byte[] organization = new byte[0];
    public byte[] country = new byte[0];
    public byte[] commonName = new byte[0];
    private int length;

    public DistinguishedName(byte[] buf, int off) throws CertParseException {
        Asn1Codec codec = new Asn1Codec();
        TlvNode name = codec.decodeSequence(buf, off);
        // decodeSequence reads only the header, so header plus content gives the full element size
        // that bounds the loop.
        length = name.headerLength + name.length;
        int pos = off + name.headerLength;
        while (pos < off + length) {
            TlvNode set = codec.decodeSet(buf, pos);
            int next = pos + set.headerLength + set.length;
            // Steps into the SET's content, whose end is next.
            pos += set.headerLength;
            while (pos < next) {
                TlvNode attribute = codec.decodeSequence(buf, pos);
                if (pos + attribute.headerLength + attribute.length > buf.length) {
                    throw new CertParseException("truncated name");
                }
                TlvNode oid = codec.decodeOid(buf, pos + attribute.headerLength);
                // The +1 skips the value's tag byte and only the length is decoded, so any string
                // type is taken as it is.
                TlvNode text = codec.decodeLength(buf, pos + attribute.headerLength + oid.headerLength + 1);
                byte[] value = new byte[text.length];
                System.arraycopy(buf, pos + attribute.headerLength + oid.headerLength + 1 + text.headerLength, value, 0, text.length);
                if (codec.compareBytes(oid.value, CN) == 0) commonName = value;
                else if (codec.compareBytes(oid.value, O) == 0) organization = value;
                else if (codec.compareBytes(oid.value, C) == 0) country = value;
                else if (codec.compareBytes(oid.value, OU) == 0 && unitCount < units.length) units[unitCount++] = value;
                // Moves past the whole attribute, skipping anything stored after its value.
                pos += attribute.headerLength + attribute.length;
            }
        }
    }

    /** Length of the whole Name element. */
    public int getLength() {
        return length;
    }
}
