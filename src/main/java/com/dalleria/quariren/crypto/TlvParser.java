/*
 * Walks a DER SEQUENCE of extension entries starting at a given offset and fills one field for
 * each entry it recognises. The constructor calls parseFields, which decodes the outer header and
 * then calls parseField for each inner SEQUENCE until the consumed bytes cover the outer header
 * plus content; that count lands in totalLength. parseField matches the bytes just after each
 * entry's header against the TlvTags constants, steps over an optional BOOLEAN, and keeps the
 * OCTET STRING's value. Unrecognised entries are skipped by their own length, and a repeated entry
 * overwrites the earlier value.
 */
package com.dalleria.quariren.crypto;

public final class TlvParser {
    public Asn1Codec tlvReader;
    DerReader policyReader;
    public byte[] authorityKeyId;
    public byte[] subjectKeyId;
    public byte[] keyUsage;
    public byte[] subjectAltName;
    public byte[] extKeyUsage;
    public byte[] crlDistributionPoints;
    public byte[] authorityInfoAccess;
    /**
     * Unlike the other byte-array fields, holds the decoded octet string's value array itself,
     * shared with policyReader rather than copied.
     */
    public byte[] policies;
    /**
     * Set from the optional BOOLEAN only for the TAG_SIGN entry, as policiesCritical is only for
     * TAG_SIGNER; other entries step over their BOOLEAN without storing it.
     */
    boolean keyUsageCritical;
    boolean policiesCritical;
    /**
     * Bytes consumed from start, header included, as returned by parseFields.
     */
    int totalLength;
    
    /**
     * Parsing happens here, so decoding errors propagate out of the constructor.
     */
    public TlvParser(final byte[] data, final int start) throws SecureException {
        this.tlvReader = new Asn1Codec();
        this.policyReader = null;
        this.authorityKeyId = null;
        this.subjectKeyId = null;
        this.keyUsage = null;
        this.subjectAltName = null;
        this.extKeyUsage = null;
        this.crlDistributionPoints = null;
        this.authorityInfoAccess = null;
        this.keyUsageCritical = false;
        this.policiesCritical = false;
        this.totalLength = this.parseFields(data, start);
    }
    
    /**
     * Returns the number of bytes from start to the end of this entry as the decoded nodes report
     * it, which parseFields adds to its position.
     */
    public int parseField(final byte[] data, final int start) throws SecureException {
        int end = 0;
        final TlvNode sequence = this.tlvReader.decodeSequence(data, start);
        final int tagOffset = start + sequence.headerLength;
        // compareRange returns 0 when the bytes at tagOffset equal the constant, so the first
        // matching constant in this order decides the branch.
        if (this.tlvReader.compareRange(TlvTags.TAG_CERT, 0, data, tagOffset, TlvTags.TAG_CERT.length) == 0) {
            final int offset = tagOffset + TlvTags.TAG_CERT.length;
            final TlvNode octetString = this.tlvReader.decodeOctetString(data, offset);
            end = offset + octetString.headerLength;
            System.arraycopy(octetString.value, 0, this.authorityKeyId = new byte[octetString.value.length], 0, octetString.value.length);
        }
        else if (this.tlvReader.compareRange(TlvTags.TAG_KEY, 0, data, tagOffset, TlvTags.TAG_KEY.length) == 0) {
            final int offset = tagOffset + TlvTags.TAG_KEY.length;
            final TlvNode octetString = this.tlvReader.decodeOctetString(data, offset);
            end = offset + octetString.headerLength;
            System.arraycopy(octetString.value, 0, this.subjectKeyId = new byte[octetString.value.length], 0, octetString.value.length);
        }
        else if (this.tlvReader.compareRange(TlvTags.TAG_SIGN, 0, data, tagOffset, TlvTags.TAG_SIGN.length) == 0) {
            int offset = tagOffset + TlvTags.TAG_SIGN.length;
            // The BOOLEAN is optional: a byte is decoded as one only when it equals BOOLEAN_TAG,
            // and offset then moves past it to the OCTET STRING.
            if (data[offset] == Asn1Codec.BOOLEAN_TAG) {
                final TlvNode booleanNode = this.tlvReader.decodeBoolean(data, offset);
                this.keyUsageCritical = booleanNode.boolValue;
                offset += booleanNode.headerLength;
            }
            final TlvNode octetString = this.tlvReader.decodeOctetString(data, offset);
            end = offset + octetString.headerLength;
            System.arraycopy(octetString.value, 0, this.keyUsage = new byte[octetString.value.length], 0, octetString.value.length);
        }
        else if (this.tlvReader.compareRange(TlvTags.TAG_SIGNER, 0, data, tagOffset, TlvTags.TAG_SIGNER.length) == 0) {
            int offset = tagOffset + TlvTags.TAG_SIGNER.length;
            if (data[offset] == Asn1Codec.BOOLEAN_TAG) {
                final TlvNode booleanNode = this.tlvReader.decodeBoolean(data, offset);
                this.policiesCritical = booleanNode.boolValue;
                offset += booleanNode.headerLength;
            }
            final TlvNode octetString = this.tlvReader.decodeOctetString(data, offset);
            end = offset + octetString.headerLength;
            // The DerReader wraps the same array that is stored in policies.
            this.policyReader = new DerReader(this.policies = octetString.value);
        }
        else if (this.tlvReader.compareRange(TlvTags.TAG_HASH, 0, data, tagOffset, TlvTags.TAG_HASH.length) == 0) {
            int offset = tagOffset + TlvTags.TAG_HASH.length;
            if (data[offset] == Asn1Codec.BOOLEAN_TAG) {
                final TlvNode booleanNode = this.tlvReader.decodeBoolean(data, offset);
                offset += booleanNode.headerLength;
            }
            final TlvNode octetString = this.tlvReader.decodeOctetString(data, offset);
            end = offset + octetString.headerLength;
            System.arraycopy(octetString.value, 0, this.subjectAltName = new byte[octetString.value.length], 0, octetString.value.length);
        }
        else if (this.tlvReader.compareRange(TlvTags.TAG_EXTRA, 0, data, tagOffset, TlvTags.TAG_EXTRA.length) == 0) {
            int offset = tagOffset + TlvTags.TAG_EXTRA.length;
            if (data[offset] == Asn1Codec.BOOLEAN_TAG) {
                final TlvNode booleanNode = this.tlvReader.decodeBoolean(data, offset);
                offset += booleanNode.headerLength;
            }
            final TlvNode octetString = this.tlvReader.decodeOctetString(data, offset);
            end = offset + octetString.headerLength;
            System.arraycopy(octetString.value, 0, this.extKeyUsage = new byte[octetString.value.length], 0, octetString.value.length);
        }
        else if (this.tlvReader.compareRange(TlvTags.TAG_NONCE, 0, data, tagOffset, TlvTags.TAG_NONCE.length) == 0) {
            int offset = tagOffset + TlvTags.TAG_NONCE.length;
            if (data[offset] == Asn1Codec.BOOLEAN_TAG) {
                final TlvNode booleanNode = this.tlvReader.decodeBoolean(data, offset);
                offset += booleanNode.headerLength;
            }
            final TlvNode octetString = this.tlvReader.decodeOctetString(data, offset);
            end = offset + octetString.headerLength;
            System.arraycopy(octetString.value, 0, this.crlDistributionPoints = new byte[octetString.value.length], 0, octetString.value.length);
        }
        else if (this.tlvReader.compareRange(TlvTags.TAG_TAG, 0, data, tagOffset, TlvTags.TAG_TAG.length) == 0) {
            int offset = tagOffset + TlvTags.TAG_TAG.length;
            if (data[offset] == Asn1Codec.BOOLEAN_TAG) {
                final TlvNode booleanNode = this.tlvReader.decodeBoolean(data, offset);
                offset += booleanNode.headerLength;
            }
            final TlvNode octetString = this.tlvReader.decodeOctetString(data, offset);
            end = offset + octetString.headerLength;
            System.arraycopy(octetString.value, 0, this.authorityInfoAccess = new byte[octetString.value.length], 0, octetString.value.length);
        }
        else {
            // When no tag matches, the entry is skipped by its declared content length after its
            // header.
            end = tagOffset + sequence.length;
        }
        return end - start;
    }

    /**
     * Decodes the outer SEQUENCE, then consumes entries one after another; the loop ends once end
     * - start reaches headerLength + contentLength, so a 2-byte header with 30 bytes of content
     * stops at 32 or more.
     */
    public int parseFields(final byte[] data, final int start) throws SecureException {
        int end = 0;
        TlvNode sequence = this.tlvReader.decodeSequence(data, start);
        int contentLength = sequence.length;
        int position = start + sequence.headerLength;
        while (true) {
            final int field = this.parseField(data, position);
            position += field;
            end = position;
            // A negative position cannot index data, so parsing stops here with SecureException.
            if (end < 0) {
                throw new SecureException(KeyHolder.unscramble(""));
            }
            if (end - start >= sequence.headerLength + contentLength) {
                break;
            }
        }
        return end - start;
    }
}
