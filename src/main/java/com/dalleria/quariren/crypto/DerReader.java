/*
 * Walks a DER certificatePolicies value. The constructor scans the outer SEQUENCE, and
 * scanSequence passes each policy entry to skipElements. skipElements reads the policy OID and,
 * when bytes remain in the entry, passes each qualifier to skipEntry. skipEntry reads the
 * qualifier OID and then calls readElement for the qualifier body. Every method returns the number
 * of bytes it consumed from its offset, so callers add that to their cursor. The OID and URI
 * fields are overwritten by each read, so after construction they hold the values from the last
 * entry that set them.
 */
package com.dalleria.quariren.crypto;

public final class DerReader {
    byte[] policyOid = null;
    byte[] qualifierId = null;
    byte[] cpsUri = null;
    public Asn1Codec reader = new Asn1Codec();
    /**
     * Bytes consumed by the constructor's scan of the outer SEQUENCE, header included.
     */
    int totalLength;

    public int skipElements(byte[] bytes, int offset) throws CertificateParseException {
        TlvNode decoded = reader.decodeSequence(bytes, offset);
        int length = decoded.length;
        // limit is the cursor after the policy OID, advanced by the headerLength that
        // readPolicyOid returns.
        int limit = decoded.headerLength + offset + readPolicyOid(bytes, decoded.headerLength + offset);
        // Fewer bytes used than the entry's header plus length means the optional qualifier
        // SEQUENCE follows the OID.
        if (limit - offset < decoded.headerLength + length) {
            TlvNode inner = reader.decodeSequence(bytes, limit);
            int innerBase = limit + inner.headerLength;
            int honoredSize;
            do {
                innerBase += skipEntry(bytes, innerBase);
                // A cursor that has gone negative is rejected rather than fed back into the loop.
                if (innerBase < 0) {
                    throw new CertificateParseException(MessageCodec.decode(""));
                }
                honoredSize = innerBase - offset;
            } while (honoredSize < decoded.headerLength + length);
            return honoredSize;
        } else {
            return limit - offset;
        }
    }

    public int readElement(byte[] bytes, int offset) throws CertificateParseException {
        int elementSize = 0;
        int type = reader.toUnsigned(bytes[offset]);
        if (type == Asn1Codec.IA5_STRING_TAG) {
            TlvNode decoded = reader.decodeIa5String(bytes, offset);
            cpsUri = new byte[decoded.length];
            System.arraycopy(decoded.value, 0, cpsUri, 0, decoded.length);
            // The offsets cancel, so the size counted for a URI is the headerLength its decode
            // reports.
            elementSize = offset + decoded.headerLength - offset;
        } else if (type == Asn1Codec.SEQUENCE_TAG) {
            TlvNode decoded = reader.decodeSequence(bytes, offset);
            // Example: a SEQUENCE at offset 5 with header 2 and length 10 gives limit 17 and size
            // 12; its contents are skipped, not kept.
            int limit = offset + decoded.headerLength + decoded.length;
            elementSize = limit - offset;
        } else {
            // Any tag other than IA5String or SEQUENCE fails the parse.
            throw new CertificateParseException(MessageCodec.decode(""));
        }
        return elementSize;
    }

    public int readPolicyOid(byte[] bytes, int offset) throws CertificateParseException {
        TlvNode decoded = reader.decodeOid(bytes, offset);
        policyOid = new byte[decoded.length];
        System.arraycopy(decoded.value, 0, policyOid, 0, decoded.length);
        return decoded.headerLength;
    }

    public int skipEntry(byte[] bytes, int offset) throws CertificateParseException {
        TlvNode header = reader.decodeSequence(bytes, offset);
        int bodyStart = offset + header.headerLength + readQualifierId(bytes, offset + header.headerLength);
        // The result is the qualifier header plus the OID size plus the body size, measured from
        // offset.
        return bodyStart + readElement(bytes, bodyStart) - offset;
    }

    public DerReader(byte[] bytes) throws CertificateParseException {
        totalLength = scanSequence(bytes, 0);
    }

    public int readQualifierId(byte[] bytes, int offset) throws CertificateParseException {
        TlvNode decoded = reader.decodeOid(bytes, offset);
        qualifierId = new byte[decoded.length];
        System.arraycopy(decoded.value, 0, qualifierId, 0, decoded.length);
        return decoded.headerLength;
    }

    public int scanSequence(byte[] bytes, int offset) throws CertificateParseException {
        TlvNode end = reader.decodeSequence(bytes, offset);
        // Shadows the field; this is the outer SEQUENCE's content length, not the bytes consumed.
        int totalLength = end.length;
        int position = offset + end.headerLength;
        int targetLength;
        do {
            position += skipElements(bytes, position);
            if (position < 0) {
                throw new CertificateParseException(ErrorCodec.decode(""));
            }
            targetLength = position - offset;
        } while (targetLength < end.headerLength + totalLength);
        return targetLength;
    }
}
