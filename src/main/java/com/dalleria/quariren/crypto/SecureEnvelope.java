package com.dalleria.quariren.crypto;

public class SecureEnvelope {
    public byte[] decrypted;
    public long elapsedMillis = 0;
    public Asn1Codec codec = new Asn1Codec();
    private KeySchedule keySchedule;
    private byte[] sessionKey = null;
    private byte[] iv = null;
    int encodeFlag = 1;
    PrivateKeyInfo signerKey;

    /**
     * Parses a recipient record and recovers the session key from it.
     */
    public int measureTaggedRecord(byte[] data, int start) throws EnvelopeException {
        int offset = start;

        TlvNode l = this.codec.decodeSequence(data, offset);
        offset += l.headerLength;
        offset += expectTag(data, offset, 0);

        offset += measureBlock(data, offset);

        if (codec.compareRange(data, offset, DerIdentifiers.PUBLIC_KEY_ALGORITHM, 0, DerIdentifiers.PUBLIC_KEY_ALGORITHM.length) != 0) {
            throw new EnvelopeException(Delimiters.decodeString(""));
        }
        offset += DerIdentifiers.PUBLIC_KEY_ALGORITHM.length;

        offset += this.loadKeyFromRecord(data, offset);

        return offset - start;
    }

    /**
     * Reads an INTEGER, checks that it equals the expected value and returns the consumed length.
     */
    public int expectTag(byte[] data, int start, int expectedTag) throws EnvelopeException {
        TlvNode l = this.codec.decodeInteger(data, start);
        if (l.intValue != expectedTag) {
            throw new EnvelopeException(Asn1Codec.decodeString(""));
        }
        return (l.headerLength + start) - start;
    }

    /**
     * Reads the cipher algorithm identifier and stores its IV; returns the consumed length.
     */
    public int readIv(byte[] data, int start) throws EnvelopeException {
        int offset = start;
        TlvNode l = codec.decodeSequence(data, offset);
        offset += l.headerLength;

        if (codec.compareRange(data, offset, DerIdentifiers.CIPHER_ALGORITHM, 0, DerIdentifiers.CIPHER_ALGORITHM.length) != 0) {
            throw new EnvelopeException(Delimiters.decodeString(""));
        }
        offset += DerIdentifiers.CIPHER_ALGORITHM.length;

        l = this.codec.decodeOctetString(data, offset);
        offset += l.headerLength;

        this.iv = new byte[l.length];
        System.arraycopy(l.value, 0, this.iv, 0, l.length);
        return offset - start;
    }

    /**
     * Decrypts the encrypted content with the session key and IV and strips the padding.
     */
    public int decryptRecord(byte[] data, int start) throws EnvelopeException {
        int offset = start;

        TlvNode l = this.codec.decodeContextTag(data, offset);
        offset += l.headerLength;

        CbcCipher c = new CbcCipher();
        byte[] copy = new byte[l.length];
        System.arraycopy(data, offset, copy, 0, l.length);
        byte[] padded = c.decrypt(copy, iv, sessionKey);

        int padLen = padded[padded.length - 1] & 0xff;
        if (padLen > 0x10) {
            throw new EnvelopeException(Asn1Codec.decodeString(""));
        }

        this.decrypted = new byte[padded.length - padLen];
        System.arraycopy(padded, 0, this.decrypted, 0, padded.length - padLen);

        return offset - start;
    }

    /**
     * Returns the length of a SEQUENCE element including its contents.
     */
    public int measureBlock(byte[] data, int start) throws EnvelopeException {
        int offset = start;
        TlvNode l = codec.decodeSequence(data, offset);

        offset += l.headerLength;
        offset += l.length;

        return offset - start;
    }

    /**
     * Signs the data with the private key parsed from rsaKey and encodes the signature as an OCTET STRING.
     */
    public byte[] signBlock(byte[] data, byte[] rsaKey) throws EnvelopeException {
        KeySchedule ks = new KeySchedule(rsaKey);
        BlockTransform rg = new BlockTransform();
        byte[] squished = rg.privateEncrypt(ks, data);
        return codec.encodeOctetString(squished);
    }

    /**
     * Builds the certificate's IssuerAndSerialNumber SEQUENCE.
     */
    public byte[] buildRecord(byte[] data) throws EnvelopeException {
        SecureText secureText = new SecureText(data);
        byte[] issuer = secureText.issuerDer;
        byte[] serial = secureText.serialDer;

        byte[] body = new byte[issuer.length + serial.length];
        System.arraycopy(issuer, 0, body, 0, issuer.length);
        System.arraycopy(serial, 0, body, issuer.length, serial.length);

        return codec.encodeSequence(body);
    }

    /**
     * Builds the enveloped-data content info for the data and the recipient certificate.
     */
    public byte[] buildEnvelopedData(byte[] data, byte[] certificate) throws EnvelopeException {
        if (data == null) {
            throw new EnvelopeException(Delimiters.decodeString(""));
        }
        if (certificate == null) {
            throw new EnvelopeException(Asn1Codec.decodeString(""));
        }
        byte[] contentType = DerIdentifiers.ENVELOPED_DATA_TYPE;
        byte[] envelope = buildEnvelopedBody(data, certificate);
        byte[] taggedEnvelope = codec.encodeContextConstructed(envelope, (byte) 0);

        byte[] body = new byte[contentType.length + taggedEnvelope.length];
        System.arraycopy(contentType, 0, body, 0, contentType.length);
        System.arraycopy(taggedEnvelope, 0, body, contentType.length, taggedEnvelope.length);

        return codec.encodeSequence(body);
    }

    /**
     * Builds the enveloped-data body: version, recipient records and encrypted content.
     */
    public byte[] buildEnvelopedBody(byte[] data, byte[] certificate) throws EnvelopeException {
        byte[] version = this.tagPrefix(0);
        byte[] recipients = this.wrapRecord(certificate);
        byte[] content = this.assembleRecord(data);

        byte[] body = new byte[version.length + recipients.length + content.length];
        System.arraycopy(version, 0, body, 0, version.length);
        int pos = version.length;
        System.arraycopy(recipients, 0, body, pos, recipients.length);
        pos += recipients.length;
        System.arraycopy(content, 0, body, pos, content.length);

        return codec.encodeSequence(body);
    }

    /**
     * Builds a recipient record: version 0, certificate fields, key algorithm and the encrypted session key.
     */
    public byte[] seal(byte[] certificate) throws EnvelopeException {
        // version
        byte B[] = this.tagPrefix(0);

        // certificate fields
        byte encCertData[] = this.buildRecord(certificate);

        // key encryption algorithm
        byte C[] = DerIdentifiers.PUBLIC_KEY_ALGORITHM;

        // encrypted session key
        byte encDEKey[] = this.deriveKeyBlock(certificate);

        byte A[] = new byte[B.length + encCertData.length + C.length + encDEKey.length];

        System.arraycopy(B, 0, A, 0, B.length);
        int pos = B.length;
        System.arraycopy(encCertData, 0, A, pos, encCertData.length);
        pos += encCertData.length;

        System.arraycopy(C, 0, A, pos, C.length);
        pos += C.length;

        System.arraycopy(encDEKey, 0, A, pos, encDEKey.length);

        return codec.encodeSequence(A);
    }

    /**
     * Wraps the recipient record for the given certificate in a SET.
     */
    public byte[] wrapRecord(byte[] data) throws EnvelopeException {
        byte[] raw = this.seal(data);

        return codec.encodeSet(raw);
    }

    /**
     * Generates a new session key and encrypts it with the certificate's public key.
     */
    public byte[] deriveKeyBlock(byte[] certificate) throws EnvelopeException {
        RandomBytes rng = new RandomBytes();

        this.sessionKey = rng.nextBytes(0x10);
        SecureText secureText = new SecureText(certificate);

        KeyHolder ks = secureText.toKeyHolder();

        BlockTransform rg = new BlockTransform();
        byte[] c = rg.publicEncrypt(ks, this.sessionKey);
        return this.codec.encodeOctetString(c);
    }

    /**
     * Builds the encrypted content: content type, cipher algorithm with IV and the encrypted data.
     */
    public byte[] assembleRecord(byte[] data) throws EnvelopeException {
        // content type
        byte[] AB = DerIdentifiers.DATA_TYPE;

        // cipher algorithm with a fresh IV
        byte[] IvValueString = this.newIvBlock();

        // padded and encrypted data
        byte[] cerDataAfterPadding = this.encryptPadded(data);

        byte[] A = new byte[AB.length + IvValueString.length + cerDataAfterPadding.length];

        System.arraycopy(AB, 0, A, 0, AB.length);
        int pos = 0;
        pos += AB.length;

        System.arraycopy(IvValueString, 0, A, pos, IvValueString.length);
        pos += IvValueString.length;

        System.arraycopy(cerDataAfterPadding, 0, A, pos, cerDataAfterPadding.length);

        return codec.encodeSequence(A);
    }

    /**
     * Generates a new IV and encodes it together with the cipher algorithm identifier.
     */
    public byte[] newIvBlock() {
        byte[] IV = DerIdentifiers.CIPHER_ALGORITHM;
        RandomBytes rng = new RandomBytes();
        this.iv = rng.nextBytes(0x10);

        byte[] ivValue = codec.encodeOctetString(this.iv);

        byte[] VALUE = new byte[IV.length + ivValue.length];
        System.arraycopy(IV, 0, VALUE, 0, IV.length);
        int pos = 0;
        pos += IV.length;
        System.arraycopy(ivValue, 0, VALUE, pos, ivValue.length);

        return codec.encodeSequence(VALUE);

    }

    /**
     * Pads the data to a multiple of 16 bytes and encrypts it with the session key and IV.
     */
    public byte[] encryptPadded(byte[] data) throws EnvelopeException {

        int padding = 0x10 - (int) (data.length % 0x10);
        byte[] padded = new byte[data.length + padding];
        System.arraycopy(data, 0, padded, 0, data.length);
        int i = 0;

        for (i = data.length; i < padded.length; i++) {
            padded[i] = (byte) padding;
        }

        CbcCipher cbc = new CbcCipher();
        byte[] sealed = cbc.encrypt(padded, this.iv, this.sessionKey);
        return codec.encodeContextSpecific(sealed, (byte) 0);

    }

    /**
     * Wraps the value as data content info.
     */
    public byte[] wrapPayload(byte[] value) {
        byte[] XY = DerIdentifiers.DATA_TYPE;

        byte[] payloadSequence = codec.encodeOctetString(value);

        byte[] encPayload = codec.encodeContextConstructed(payloadSequence, (byte) 0);

        byte[] XYZ = new byte[XY.length + encPayload.length];

        System.arraycopy(XY, 0, XYZ, 0, XY.length);
        int pos = 0;
        pos += XY.length;

        System.arraycopy(encPayload, 0, XYZ, pos, encPayload.length);

        return codec.encodeSequence(XYZ);
    }

    /* ---------------------------
     * 전자서명
     * ---------------------------
     */

    public void disableFlag() {
        this.encodeFlag = 0;
    }

    public void enableFlag() {
        this.encodeFlag = 1;
    }

    /**
     * Builds the signed-data body: version, digest algorithms, content, optional tagged value and signer records.
     */
    public byte[] buildEnvelope(byte[] content, byte[] certificate, byte[] rsaKey) throws EnvelopeException {
        // version
        byte[] P1 = this.versionHeader();

        // digest algorithms
        byte[] P2 = this.prefixHeader();

        // content
        byte[] P3 = this.wrapPayload(content);

        // tagged certificate, only when enabled
        byte[] P4 = null;
        int ivValueLength = 0;

        if (this.encodeFlag != 0) {
            P4 = this.codec.encodeContextConstructed(certificate, (byte) 0);
            ivValueLength = P4.length;

        }

        // signer records
        byte[] P5 = this.wrapPacket(content, certificate, rsaKey);

        byte[] envelope = new byte[P1.length + P2.length + P3.length + ivValueLength + P5.length];

        System.arraycopy(P1, 0, envelope, 0, P1.length);
        System.arraycopy(P2, 0, envelope, P1.length, P2.length);

        int pos = P1.length;
        pos += P2.length;
        System.arraycopy(P3, 0, envelope, pos, P3.length);
        pos += P3.length;
        if (ivValueLength != 0) {
            System.arraycopy(P4, 0, envelope, pos, P4.length);
            pos += P4.length;
        }

        System.arraycopy(P5, 0, envelope, pos, P5.length);

        return codec.encodeSequence(envelope);

    }

    /**
     * Opens the key file with the password, records the elapsed time and the signer's key, and builds the signed packet.
     */
    public byte[] sealWithSigner(byte[] content, byte[] certificate, byte[] keyFile, String password) throws EnvelopeException {
        byte[] passwordBytes = password.getBytes();

        byte rsaKey[] = null;

        if (content == null) {
            throw new EnvelopeException(Delimiters.decodeString(""));
        }

        if (certificate == null) {
            throw new EnvelopeException(Asn1Codec.decodeString(""));
        }

        if (keyFile == null) {
            throw new EnvelopeException(Delimiters.decodeString(""));
        }

        CertSigner sign = new CertSigner();

        long curTime = System.currentTimeMillis();

        rsaKey = sign.extractBlock(keyFile, passwordBytes);

        this.elapsedMillis = System.currentTimeMillis() - curTime;

        this.signerKey = sign.getResult();

        return this.sealPacket(content, certificate, rsaKey);

    }

    /**
     * Checks that the enveloped-data content type is at the given position and returns its length.
     */
    public int skipPrefix(byte[] data, int start) throws EnvelopeException {
        int offset = start;

        if (codec.compareRange(data, offset, DerIdentifiers.ENVELOPED_DATA_TYPE, 0, DerIdentifiers.ENVELOPED_DATA_TYPE.length) != 0) {
            throw new EnvelopeException(Delimiters.decodeString(""));
        }
        offset += DerIdentifiers.ENVELOPED_DATA_TYPE.length;

        return offset - start;
    }

    /**
     * Wraps the signed-data body as signed-data content info.
     */
    public byte[] sealPacket(byte[] content, byte[] certificate, byte[] rsaKey) throws EnvelopeException {
        // content type
        byte[] AB = DerIdentifiers.SIGNED_DATA_TYPE;

        // tagged signed-data body
        byte[] A = this.buildEnvelope(content, certificate, rsaKey);

        byte[] B = codec.encodeContextConstructed(A, (byte) 0);

        byte[] P4 = new byte[AB.length + B.length];

        System.arraycopy(AB, 0, P4, 0, AB.length);

        int pos = AB.length;

        System.arraycopy(B, 0, P4, pos, B.length);

        return codec.encodeSequence(P4);

    }

    /**
     * Wraps the signer record in a SET.
     */
    public byte[] wrapPacket(byte[] content, byte[] certificate, byte[] rsaKey) throws EnvelopeException {
        return codec.encodeSet(this.buildPacket(content, certificate, rsaKey));
    }

    /**
     * Builds a signer record: version 1, certificate fields, digest and signature algorithms and the signature.
     */
    public byte[] buildPacket(byte[] content, byte[] certificate, byte[] rsaKey) throws EnvelopeException {
        // version
        byte[] P1 = this.versionHeader();

        // certificate fields
        byte[] P2 = this.buildRecord(certificate);

        // digest algorithm
        byte[] P3 = DerIdentifiers.DIGEST_ALGORITHM;

        // signature algorithm
        byte[] P4 = DerIdentifiers.PUBLIC_KEY_ALGORITHM;

        // signature
        byte[] P5 = this.signBlock(content, rsaKey);

        byte[] envelope = new byte[P1.length + P2.length + P3.length + P4.length + P5.length];

        System.arraycopy(P1, 0, envelope, 0, P1.length);
        int pos = P1.length;
        System.arraycopy(P2, 0, envelope, pos, P2.length);
        pos += P2.length;

        System.arraycopy(P3, 0, envelope, pos, P3.length);
        pos += P3.length;

        System.arraycopy(P4, 0, envelope, pos, P4.length);
        pos += P4.length;

        System.arraycopy(P5, 0, envelope, pos, P5.length);

        return codec.encodeSequence(envelope);

    }

    /**
     * Reads the encrypted session key and decrypts it with the loaded private key.
     */
    public int loadKeyFromRecord(byte[] data, int start) throws EnvelopeException {
        int offset = start;

        TlvNode l = this.codec.decodeOctetString(data, offset);
        offset += l.headerLength;

        if (keySchedule == null) {
            throw new EnvelopeException(Delimiters.decodeString(""));
        }

        BlockTransform transform = new BlockTransform();
        this.sessionKey = transform.privateDecrypt(keySchedule, l.value);
        return offset - start;
    }

    public int readTag(byte[] in, int start) throws EnvelopeException {
        TlvNode l = this.codec.decodeInteger(in, start);
        return l.intValue;
    }

    public void loadKeySchedule(byte[] keyBytes) throws EnvelopeException {
        keySchedule = new KeySchedule(keyBytes);
    }

    public int measureTag(byte[] data, int start) throws EnvelopeException {
        int offset = start;
        TlvNode l = this.codec.decodeInteger(data, offset);
        return (l.headerLength + offset) - start;
    }

    /**
     * Parses an enveloped-data content info and returns the decrypted content.
     */
    public byte[] openEnvelope(byte[] data) throws EnvelopeException {
        int offset = 0;
        offset += this.codec.decodeSequence(data, 0).headerLength;
        offset += this.skipPrefix(data, offset);

        TlvNode l = this.codec.decodeContextTag(data, offset);
        if (l.kind != 0) {
            throw new EnvelopeException(Asn1Codec.decodeString(""));
        }
        this.measureEnvelope(data, offset + l.headerLength);
        return this.decrypted;
    }

    public PrivateKeyInfo getSession() throws EnvelopeException {
        if (this.signerKey != null) return this.signerKey;
        throw new EnvelopeException(Asn1Codec.decodeString(""));
    }

    /**
     * Encodes a one-byte ASN.1 INTEGER.
     */
    public byte[] tagPrefix(int size) {
        return new byte[]{Asn1Codec.INTEGER_TAG, 1, (byte) size};
    }

    /**
     * @return the INTEGER 1 used as version
     */
    public byte[] versionHeader() {
        return this.tagPrefix(1);
    }

    /**
     * Encodes the digest algorithm in a SET with a fixed length of 11.
     */
    public byte[] prefixHeader() {
        byte[] algorithm = DerIdentifiers.DIGEST_ALGORITHM;
        byte[] set = new byte[algorithm.length + 2];
        set[0] = Asn1Codec.SET_TAG;
        set[1] = 11;
        System.arraycopy(algorithm, 0, set, 2, algorithm.length);
        return set;
    }

    /**
     * Parses the enveloped-data body: version, recipient records and encrypted content.
     */
    public int measureEnvelope(byte[] data, int start) throws EnvelopeException {
        int offset = start;
        TlvNode l = this.codec.decodeSequence(data, offset);
        offset += l.headerLength;

        offset += this.expectTag(data, offset, 0);

        // recipient records
        offset += this.measureSegment(data, offset);

        // encrypted content
        offset += this.measureIvRecord(data, offset);
        return offset - start;

    }

    /**
     * Parses the SET of recipient records.
     */
    public int measureSegment(byte[] data, int start) throws EnvelopeException {
        int offset = start;

        TlvNode l = this.codec.decodeSet(data, offset);
        offset += l.headerLength;
        offset += this.measureTaggedRecord(data, offset);

        return offset - start;
    }

    /**
     * Parses the encrypted content: content type, cipher algorithm with IV and the encrypted data.
     */
    public int measureIvRecord(byte[] data, int start) throws EnvelopeException {
        int offset = start;
        TlvNode l = this.codec.decodeSequence(data, offset);
        offset += l.headerLength;

        if (codec.compareRange(data, offset, DerIdentifiers.DATA_TYPE, 0, DerIdentifiers.DATA_TYPE.length) != 0) {
            throw new EnvelopeException(Asn1Codec.decodeString(""));
        }
        offset += DerIdentifiers.DATA_TYPE.length;

        offset += this.readIv(data, offset);
        offset += this.decryptRecord(data, offset);
        return offset - start;
    }

}
