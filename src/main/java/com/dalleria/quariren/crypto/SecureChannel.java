/*
 * Builds and parses the binary messages of a client session. Each request starts with a 21-byte
 * base message (a SIM type byte and a 20-byte space-padded phone number) and goes through
 * SessionCodec.encode, and each response goes through SessionCodec.decode before it is parsed.
 * parseHeader or loadKeys stores the server key. buildRequest or buildRequestN then draws 48
 * random bytes, derives the CBC iv, key and MAC key from them, and sends the random bytes
 * encrypted natively under that server key. verifySignature, processBody and parseKeyBlock decrypt
 * with those derived keys, and buildSignedRequest signs with the key arrays that parseKeyData
 * fills per scheme, so the calls must run in that order.
 */
package com.dalleria.quariren.crypto;

import android.content.Context;

import java.io.IOException;

public class SecureChannel {
    private static final int HASH_LENGTH = 20;
    private static final int SESSION_KEY_LENGTH = 32;
    private static final String EMPTY = "";
    /**
     * Starts at 0; only buildSignedRequest changes it, to -102 when signing or block extraction
     * throws, and getStatus reads it.
     */
    protected int status;
    /**
     * Number of entries in keyTable, read from the first two bytes of the header block; set to 0
     * when the response carries no header block.
     */
    protected int keyCount;
    /**
     * Number of signing entries for the multi-entry schemes 17 to 20, taken from byte 2 of the
     * decrypted key data in parseKeyData.
     */
    protected int entryCount;
    /**
     * First byte of a decoded header response; buildSignedRequest uses nativeSignToString when it
     * is 1 and nativeSignOther otherwise.
     */
    protected byte version;
    /**
     * Key data layout selector taken from byte 0 of a key response. It is stored as a signed byte,
     * so a wire value of 0xFF reads as -1 and matches the -1 cases.
     */
    protected byte scheme;

    /**
     * Single-part keys, filled for schemes 1, 2, 3, 17, 18, 19 and -1.
     */
    protected byte[][] keys;
    /**
     * 20-byte keys for schemes 4 and 20; they are used when the signing key size maps to 128.
     */
    protected byte[][] shortKeys;
    /**
     * 32-byte keys for schemes 4 and 20; they are used when the signing key size maps to 256.
     */
    protected byte[][] longKeys;
    /**
     * Body of the last parseData response, without its two-byte length prefix.
     */
    protected byte[] data;
    /**
     * Trailing length-prefixed block that follows the keys in schemes 3, 4, 19 and 20.
     */
    protected byte[] extra;
    /**
     * Header entries split on every second ';', each stored without its closing ';'.
     */
    protected byte[][] keyTable;

    /**
     * Server key taken from the header response; buildRequest and buildRequestN encrypt the random
     * seed with it and read its key size through KeyHolder.
     */
    private byte[] serverKey;
    /**
     * The CBC iv (16 bytes), CBC key (16 bytes) and MAC key (20 bytes). deriveKeys fills these
     * arrays in place, and encryptCbc, decryptCbc and verifySignature read them.
     */
    private byte[] iv;
    private byte[] key;
    private byte[] macKey;

    /**
     * Certificate and key file payloads filled by verifySignature from the decrypted response.
     */
    byte[] keyFile;
    byte[] certificate;
    private SessionCodec codec;
    /**
     * Last byte of a decoded header response; parseHeader maps the values 2 to 7 to error returns.
     */
    private byte responseCode;
    private int keyLength;
    private String deviceId;
    private byte[] header;

    // The hidden values are not in the tree: the decoder hands its argument back.
    public static String text(String s) {
        return s;
    }

    public SecureChannel() {
        this.status = 0;
        // '\020' and '\024' are octal char literals, giving arrays of 16, 16 and 20 bytes.
        // deriveKeys copies exactly those counts into them.
        this.iv = new byte['\020'];
        this.key = new byte['\020'];
        this.macKey = new byte['\024'];
        this.codec = new SessionCodec();
    }

    /**
     * Passes the context to SimInfo, whose SIM type and phone number buildBaseMessage and
     * loadDeviceId read for every request.
     */
    public SecureChannel(Context context) {
        this();
        SimInfo.init(context);
    }

    public SecureChannel(String product, Context context) {
        this();
        SimInfo.init(product, context);
    }

    /**
     * Returns 0 on success or a negative code chosen by the response's last byte. Layout: version
     * byte, two-byte key length, server key, two-byte header length, header. For example, bytes 01
     * 00 04 followed by four key bytes give keyLength 4, and the header length is then read at
     * offsets 7 and 8.
     */
    protected int parseHeader(byte[] response) throws IOException, ProtocolException, Exception {
        byte[] decoded = this.codec.decode(response);
        LogUtil.logBytes(Messages.get(EMPTY), decoded);
        LogUtil.logWarning(new StringBuilder(StringLookup.lookup(EMPTY)).append(decoded.length - 1).toString());
        LogUtil.logWarning(new StringBuilder(Messages.get(EMPTY)).append(decoded.length).toString());
        // The response code is read from the last byte and checked before any field is parsed, so
        // an error response never overwrites version or serverKey.
        this.responseCode = decoded[decoded.length - 1];
        LogUtil.logWarning(new StringBuilder(StringLookup.lookup(EMPTY)).append(this.responseCode).toString());
        // Each of the codes 2 to 7 returns its own negative value; any other byte falls through to
        // normal parsing.
        switch (this.responseCode) {
            case 6:
                LogUtil.logWarning(Messages.get(EMPTY));
                return -506;
            case 7:
                LogUtil.logWarning(StringLookup.lookup(EMPTY));
                return -507;
            case 2:
                LogUtil.logWarning(Messages.get(EMPTY));
                return -501;
            case 3:
                LogUtil.logWarning(StringLookup.lookup(EMPTY));
                return -502;
            case 4:
                LogUtil.logWarning(Messages.get(EMPTY));
                return -504;
            case 5:
                LogUtil.logWarning(StringLookup.lookup(EMPTY));
                return -505;
        }

        this.version = decoded[0];
        LogUtil.logWarning(new StringBuilder(Messages.get(EMPTY)).append(this.version).toString());
        this.keyLength = (decoded[1] & 0xFF) << 8;
        this.keyLength += decoded[2] & 0xFF;
        LogUtil.logWarning(new StringBuilder(StringLookup.lookup(EMPTY)).append(this.keyLength).toString());
        this.serverKey = new byte[this.keyLength];
        System.arraycopy(decoded, 3, this.serverKey, 0, this.keyLength);
        int index = 3 + this.keyLength;
        // index now points just past the server key, where the two-byte header length sits.
        int gAppDataLength = (decoded[(index++)] & 0xFF) << 8;
        gAppDataLength += decoded[(index++)] & 0xFF;
        LogUtil.logWarning(new StringBuilder(Messages.get(EMPTY)).append(gAppDataLength).toString());
        if (gAppDataLength != 0) {
            this.header = new byte[gAppDataLength];
            System.arraycopy(decoded, index, this.header, 0, gAppDataLength);
        } else {
            LogUtil.logWarning(StringLookup.lookup(EMPTY));
        }
        // Header block: two-byte entry count, one byte that is skipped, then the entry text.
        // keyTableData is the header minus those first three bytes.
        if (gAppDataLength != 0) {
            this.keyCount = (this.header[0] & 0xFF) << 8;
            this.keyCount += (this.header[1] & 0xFF);
            this.keyTable = new byte[this.keyCount][];

            byte[] keyTableData = new byte[gAppDataLength - 3];
            System.arraycopy(this.header, 3, keyTableData, 0, keyTableData.length);

            int keyTableDataPos = 0;
            for (int keyTableEntryPos = 0; keyTableEntryPos < keyCount; keyTableEntryPos++) {
                // each entry ends at its second ';'
                int separatorCount = 0;
                // The scan runs past the second ';'. For the text "a;b;c;d;" with keyCount 2, the
                // first pass stops at endPos 4 and stores the 3 bytes "a;b", and the next entry
                // starts at 4.
                int endPos = keyTableDataPos;
                while (separatorCount < 2) {
                    if (keyTableData[endPos] == ';') {
                        separatorCount++;
                    }
                    endPos++;
                }

                // The minus one drops the closing ';' from the stored entry.
                this.keyTable[keyTableEntryPos] = new byte[endPos - keyTableDataPos - 1];
                System.arraycopy(keyTableData, keyTableDataPos, this.keyTable[keyTableEntryPos], 0, this.keyTable[keyTableEntryPos].length);
                keyTableDataPos = endPos;
            }
        } else {
            this.keyCount = 0;
        }
        return 0;
    }

    /**
     * Request layout: the 21-byte base message, a two-byte big-endian length, then the
     * platform-default bytes of p1. The fixed 23 is the base message plus the two length bytes. A
     * null p1 sends a zero length with no payload.
     */
    protected byte[] buildStringRequest(String p1) throws IOException, ProtocolException {
        byte[] sessionInfo = buildBaseMessage();
        if (p1 != null) {
            byte[] p1Bytes = p1.getBytes();
            LogUtil.logWarning(new StringBuilder(Messages.get(EMPTY)).append(p1).toString());
            LogUtil.logWarning(new StringBuilder(StringLookup.lookup(EMPTY)).append(sessionInfo.length).toString());

            // For example, a p1 of 5 bytes gives a 28-byte buffer: base message at 0 to 20, length
            // bytes 00 05 at 21 and 22, and text from 23.
            byte[] requestWithP1 = new byte[23 + p1Bytes.length];
            System.arraycopy(sessionInfo, 0, requestWithP1, 0, sessionInfo.length);
            int pos = 0 + sessionInfo.length;

            requestWithP1[pos++] = (byte) (p1Bytes.length >> 8 & 0xFF);
            requestWithP1[pos++] = (byte) (p1Bytes.length & 0xFF);
            System.arraycopy(p1Bytes, 0, requestWithP1, pos, p1Bytes.length);

            LogUtil.logWarning(new StringBuilder(Messages.get(EMPTY)).append(p1Bytes.length).toString());
            LogUtil.logWarning(new StringBuilder(StringLookup.lookup(EMPTY)).append(requestWithP1.length).toString());

            return this.codec.encode(requestWithP1);
        } else {
            LogUtil.logWarning(new StringBuilder(Messages.get(EMPTY)).append(p1).toString());
            LogUtil.logWarning(new StringBuilder(StringLookup.lookup(EMPTY)).append(sessionInfo.length).toString());

            byte[] requestWithoutP1 = new byte[23];
            System.arraycopy(sessionInfo, 0, requestWithoutP1, 0, sessionInfo.length);
            int pos = 0 + sessionInfo.length;

            requestWithoutP1[pos++] = 0;
            requestWithoutP1[pos] = 0;

            return this.codec.encode(requestWithoutP1);
        }
    }

    /**
     * Returns 0 when the MAC matches and -105 otherwise. The first two decoded bytes are skipped
     * and the rest is decrypted with the keys set by buildRequest or buildRequestN. certificate
     * and keyFile are stored before the check, so they keep the new values even when -105 is
     * returned.
     */
    protected int verifySignature(byte[] response) throws IOException, ProtocolException, Exception {
        byte[] decoded = this.codec.decode(response);
        byte[] bodyData = new byte[decoded.length - 2];
        System.arraycopy(decoded, 2, bodyData, 0, decoded.length - 2);

        byte[] decrypted = this.decryptCbc(bodyData);
        int pos = 0;

        int certificateLength = (decrypted[pos++] & 0xFF) << 8;
        certificateLength += decrypted[pos++] & 0xFF;
        this.certificate = new byte[certificateLength];
        System.arraycopy(decrypted, pos, this.certificate, 0, certificateLength);
        pos += certificateLength;

        int keyFileLength = (decrypted[pos++] & 0xFF) << 8;
        keyFileLength += decrypted[pos++] & 0xFF;
        this.keyFile = new byte[keyFileLength];
        System.arraycopy(decrypted, pos, this.keyFile, 0, keyFileLength);
        pos += keyFileLength;

        // The signature length is a single byte, unlike the two-byte lengths before it.
        int signatureLength = decrypted[pos++] & 0xFF;
        byte[] signature = new byte[signatureLength];
        System.arraycopy(decrypted, pos, signature, 0, signatureLength);

        // The MAC covers the decrypted bytes from the start through the end of the key file,
        // including both length prefixes. For a 100-byte certificate and a 50-byte key file that
        // is 154 bytes.
        byte[] dataForMac = new byte[2 + certificateLength + 2 + keyFileLength];
        System.arraycopy(decrypted, 0, dataForMac, 0, dataForMac.length);

        byte[] expectedMac = this.codec.mac(this.macKey, dataForMac);
        if (!this.equalBytes(signature, expectedMac)) {
            return -105;
        }
        return 0;
    }

    /**
     * Parses the same layout as parseHeader (version, server key, header entries) but does not
     * check the response code and returns nothing.
     */
    protected void loadKeys(byte[] response) throws IOException, ProtocolException, Exception {
        byte[] decoded = this.codec.decode(response);
        LogUtil.logBytes(Messages.get(EMPTY), decoded);
        this.version = decoded[0];
        LogUtil.logWarning(new StringBuilder(StringLookup.lookup(EMPTY)).append(decoded).toString());
        LogUtil.logWarning(new StringBuilder(Messages.get(EMPTY)).append(this.version).toString());
        this.keyLength = (decoded[1] & 0xFF) << 8;
        this.keyLength += decoded[2] & 0xFF;
        LogUtil.logWarning(new StringBuilder(StringLookup.lookup(EMPTY)).append(this.keyLength).toString());
        this.serverKey = new byte[this.keyLength];
        System.arraycopy(decoded, 3, this.serverKey, 0, this.keyLength);
        int index = 3 + this.keyLength;
        int gAppDataLength = (decoded[(index++)] & 0xFF) << 8;
        gAppDataLength += decoded[(index++)] & 0xFF;
        LogUtil.logWarning(new StringBuilder(Messages.get(EMPTY)).append(gAppDataLength).toString());
        if (gAppDataLength != 0) {
            this.header = new byte[gAppDataLength];
            System.arraycopy(decoded, index, this.header, 0, gAppDataLength);
        } else {
            LogUtil.logWarning(StringLookup.lookup(EMPTY));
        }
        if (gAppDataLength != 0) {
            this.keyCount = (this.header[0] & 0xFF) << 8;
            this.keyCount += (this.header[1] & 0xFF);
            this.keyTable = new byte[this.keyCount][];

            byte[] keyTableData = new byte[gAppDataLength - 3];
            System.arraycopy(this.header, 3, keyTableData, 0, keyTableData.length);

            int keyTableDataPos = 0;
            for (int keyTableEntryPos = 0; keyTableEntryPos < keyCount; keyTableEntryPos++) {
                // each entry ends at its second ';'
                int separatorCount = 0;
                int endPos = keyTableDataPos;
                while (separatorCount < 2) {
                    if (keyTableData[endPos] == ';') {
                        separatorCount++;
                    }
                    endPos++;
                }

                this.keyTable[keyTableEntryPos] = new byte[endPos - keyTableDataPos - 1];
                System.arraycopy(keyTableData, keyTableDataPos, this.keyTable[keyTableEntryPos], 0, this.keyTable[keyTableEntryPos].length);
                keyTableDataPos = endPos;
            }
        } else {
            this.keyCount = 0;
        }
    }

    /**
     * Byte 0 of the decoded response selects the scheme, bytes 1 and 2 are skipped, and the rest
     * is decrypted. scheme must be set before parseKeyData, which switches on it.
     */
    protected void processBody(byte[] response) throws IOException, ProtocolException {
        byte[] decoded = this.codec.decode(response);
        byte[] bodyData = new byte[decoded.length - 3];
        LogUtil.logTagged(EMPTY, new StringBuilder(Messages.get(EMPTY)).append(decoded).toString());
        System.arraycopy(decoded, 3, bodyData, 0, decoded.length - 3);

        byte[] decrypted = this.decryptCbc(bodyData);
        this.scheme = (byte) (decoded[0] & 0xFF);
        LogUtil.logTagged(EMPTY, new StringBuilder(StringLookup.lookup(EMPTY)).append(this.scheme).toString());
        this.parseKeyData(decrypted);
        LogUtil.logTagged(EMPTY, new StringBuilder(Messages.get(EMPTY)).append(decrypted).toString());
    }

    /**
     * Starts a session. A 48-byte random seed yields the iv, key and MAC key through deriveKeys
     * and is sent encrypted with the server key, so parseHeader or loadKeys must run first. A
     * non-zero native result is only logged and the buffer is still sent.
     */
    protected byte[] buildRequest() throws IOException, ProtocolException {
        byte[] sessionInfo = buildBaseMessage();

        RandomBytes randomBytes = new RandomBytes();
        byte[] p2 = randomBytes.nextBytes(48);

        deriveKeys(p2, this.iv, this.key, this.macKey);

        KeyHolder keyHolder = new KeyHolder(this.serverKey);
        int key_size_in_bit = keyHolder.keySize;

        // A key size of 33 or less gives a 128-byte ciphertext buffer; anything larger gives 256
        // bytes.
        byte[] p3 = new byte[key_size_in_bit <= 33 ? 128 : 256];
        int p3Result = KSNative.nativeEmeEncrypt(p3, this.serverKey, this.serverKey.length, p2, p2.length);
        if (p3Result != 0) {
            LogUtil.logError(Messages.get(EMPTY));
        }

        byte deviceIdBytes[] = loadDeviceId();
        // The 20-byte device id pads to 32 bytes before encryption, so its length fits the single
        // length byte written below.
        byte[] p4 = encryptCbc(deviceIdBytes);

        // Layout: base message, tag byte, two-byte ciphertext length, ciphertext, one-byte
        // device-id length, encrypted device id. With a 128-byte ciphertext the total is 21 + 3 +
        // 128 + 1 + 32 = 185 bytes.
        byte[] sessionRequest = new byte[sessionInfo.length + 3 + p3.length + 1 + p4.length];
        System.arraycopy(sessionInfo, 0, sessionRequest, 0, sessionInfo.length);
        int pos = 0 + sessionInfo.length;

        sessionRequest[pos++] = 89;
        sessionRequest[pos++] = (byte) (p3.length >> 8 & 0xFF);
        sessionRequest[pos++] = (byte) (p3.length & 0xFF);
        System.arraycopy(p3, 0, sessionRequest, pos, p3.length);
        pos += p3.length;

        sessionRequest[pos++] = (byte) p4.length;
        System.arraycopy(p4, 0, sessionRequest, pos, p4.length);

        return this.codec.encode(sessionRequest);
    }

    /**
     * Signs p2 with the key arrays that parseKeyData filled for the current scheme, so processBody
     * or parseKeyBlock must run first. Two files are read from paths built from p1. Returns null
     * and sets status to -102 when signing or block extraction throws. Also returns null when the
     * scheme matches no case, because p5Bytes then stays null.
     */
    protected byte[] buildSignedRequest(String p1, byte[] p2) throws IOException, ProtocolException, Exception {
        byte[] sessionInfo = buildBaseMessage();

        byte[] p4 = FileUtil.readFile(p1 + StringLookup.lookup(EMPTY));
        LogUtil.logBytes(Messages.get(EMPTY), p4);
        byte[] p5 = FileUtil.readFile(p1 + StringLookup.lookup(EMPTY));

        // The second file is parsed only to get a key size, which maps to 128 or 256 the same way
        // as in buildRequest.
        SecureText secureText = new SecureText(p5);
        KeyHolder keyHolder = secureText.toKeyHolder();
        int key_size_in_bit = keyHolder.keySize <= 33 ? 128 : 256;

        byte[] p5Bytes = null;
        try {
            LogUtil.logTagged(Messages.get(EMPTY), new StringBuilder(StringLookup.lookup(EMPTY)).append(this.scheme).toString());
            LogUtil.logTagged(Messages.get(EMPTY), new StringBuilder(StringLookup.lookup(EMPTY)).append(this.version).toString());

            switch (this.scheme) {
                case 4:
                    p5Bytes = this.version == 1 ? NativeSigner.nativeSignToString(key_size_in_bit == 128 ? this.shortKeys[0] : this.longKeys[0], p1, p2, key_size_in_bit, true).getBytes() :
                            NativeSigner.nativeSignOther(key_size_in_bit == 128 ? this.shortKeys[0] : this.longKeys[0], p1, p2, key_size_in_bit, true);
                    break;
                case 1:
                case 2:
                case 3:
                    p5Bytes = this.version == 1 ? NativeSigner.nativeSignToString(this.keys[0], p1, p2, key_size_in_bit, false).getBytes() :
                            NativeSigner.nativeSignOther(this.keys[0], p1, p2, key_size_in_bit, false);
                    break;
                // Multi-entry layout: one count byte, then for each entry a two-byte length and
                // its signature. For two signatures of 40 bytes this is 1 + 2 × 42 = 85 bytes.
                case 20: {
                    byte[][] pSigns = new byte[this.entryCount][];
                    int total_signs_length = 0;
                    for (int i = 0; i < this.entryCount; i++) {
                        pSigns[i] = this.version == 1 ? NativeSigner.nativeSignToString(key_size_in_bit == 128 ? this.shortKeys[i] : this.longKeys[i], p1, p2, key_size_in_bit, true).getBytes() :
                                NativeSigner.nativeSignOther(key_size_in_bit == 128 ? this.shortKeys[i] : this.longKeys[i], p1, p2, key_size_in_bit, true);
                        total_signs_length += pSigns[i].length + 2;
                    }
                    int pos = 1;

                    p5Bytes = new byte[total_signs_length + 1];
                    p5Bytes[0] = (byte) this.entryCount;

                    for (int j = 0; j < this.entryCount; j++) {
                        p5Bytes[pos++] = (byte) (pSigns[j].length >>> 8 & 0xFF);
                        p5Bytes[pos++] = (byte) (pSigns[j].length & 0xFF);
                        System.arraycopy(pSigns[j], 0, p5Bytes, pos, pSigns[j].length);
                        pos += pSigns[j].length;
                    }
                    break;
                }
                case 19:
                case 17:
                case 18: {
                    byte[][] pSigns2 = new byte[this.entryCount][];
                    int total_signs_length2 = 0;

                    for (int j = 0; j < this.entryCount; j++) {
                        pSigns2[j] = this.version == 1 ? NativeSigner.nativeSignToString(this.keys[j], p1, p2, key_size_in_bit, false).getBytes() :
                                NativeSigner.nativeSignOther(this.keys[j], p1, p2, key_size_in_bit, false);
                        total_signs_length2 += pSigns2[j].length + 2;
                    }

                    int pos = 1;
                    p5Bytes = new byte[total_signs_length2 + 1];
                    p5Bytes[0] = (byte) this.entryCount;

                    for (int i = 0; i < this.entryCount; i++) {
                        p5Bytes[pos++] = (byte) (pSigns2[i].length >>> 8 & 0xFF);
                        p5Bytes[pos++] = (byte) (pSigns2[i].length & 0xFF);
                        System.arraycopy(pSigns2[i], 0, p5Bytes, pos, pSigns2[i].length);
                        pos += pSigns2[i].length;
                    }
                    break;
                }
                // Scheme -1 signs nothing and sends a copy of the first file as it is.
                case -1:
                    p5Bytes = new byte[p4.length];
                    System.arraycopy(p4, 0, p5Bytes, 0, p4.length);
                    break;
            }
        } catch (Exception ex) {
            LogUtil.logTagged(Messages.get(EMPTY), StringLookup.lookup(EMPTY));
            this.status = -102;
            return null;
        }

        CertSigner certSigner = new CertSigner();
        try {
            // p2 is cleared only after extractBlock has used it, so the caller's array holds zeros
            // once this method returns normally.
            certSigner.extractBlock(p4, p2);
            if (p2 != null && p2.length > 0) {
                for (int i = 0; i < p2.length; i++) {
                    p2[i] = 0;
                }
            }
        } catch (Exception ex) {
            LogUtil.logTagged(Messages.get(EMPTY), StringLookup.lookup(EMPTY));
            this.status = -102;
            return null;
        }

        byte[] p6Bytes = certSigner.cachedResult.getSalt();
        byte[] p6 = null;
        // This check comes after extraction and clearing, so an unmatched scheme still clears p2
        // before null is returned.
        if (p5Bytes == null) {
            return null;
        }

        // Plaintext layout: two-byte signature length and signature, two-byte length and the
        // second file, one-byte salt length and salt. The whole block is CBC-encrypted and placed
        // after the base message with a two-byte length.
        byte[] data_to_encode = new byte[2 + p5Bytes.length + 2 + p5.length + 1 + p6Bytes.length];
        int pos = 0;
        data_to_encode[pos++] = (byte) (p5Bytes.length >>> 8 & 0xFF);
        data_to_encode[pos++] = (byte) (p5Bytes.length & 0xFF);
        System.arraycopy(p5Bytes, 0, data_to_encode, pos, p5Bytes.length);
        pos += p5Bytes.length;

        data_to_encode[pos++] = (byte) (p5.length >>> 8 & 0xFF);
        data_to_encode[pos++] = (byte) (p5.length & 0xFF);
        System.arraycopy(p5, 0, data_to_encode, pos, p5.length);
        pos += p5.length;

        data_to_encode[pos++] = (byte) (p6Bytes.length & 0xFF);
        System.arraycopy(p6Bytes, 0, data_to_encode, pos, p6Bytes.length);

        p6 = encryptCbc(data_to_encode);

        // 23 is the 21-byte base message plus the two length bytes.
        byte[] encryptSignRequest = new byte[23 + p6.length];
        System.arraycopy(sessionInfo, 0, encryptSignRequest, 0, sessionInfo.length);
        pos = 0 + sessionInfo.length;

        encryptSignRequest[pos++] = (byte) (p6.length >>> 8 & 0xFF);
        encryptSignRequest[pos++] = (byte) (p6.length & 0xFF);
        System.arraycopy(p6, 0, encryptSignRequest, pos, p6.length);

        p6 = this.codec.encode(encryptSignRequest);
        return p6;
    }

    /**
     * Sends only the encoded base message, as buildPlainRequest and buildCloseRequest also do.
     */
    protected byte[] encodeSessionInfo() throws IOException, ProtocolException {
        byte[] sessionInfo = buildBaseMessage();
        return this.codec.encode(sessionInfo);
    }

    /**
     * Returns the base message followed by five zero bytes and, unlike the other builders, does
     * not pass the result through the codec.
     */
    protected byte[] buildPaddedRequest() throws IOException, ProtocolException {
        byte[] sessionInfo = this.buildBaseMessage();
        byte[] result = new byte[sessionInfo.length + 5];
        System.arraycopy(sessionInfo, 0, result, 0, sessionInfo.length);
        return result;
    }

    protected byte[] buildRequestN() throws IOException, ProtocolException {
        byte[] sessionInfo = buildBaseMessage();

        RandomBytes randomBytes = new RandomBytes();
        byte[] p2 = randomBytes.nextBytes(48);

        deriveKeys(p2, this.iv, this.key, this.macKey);

        KeyHolder keyHolder = new KeyHolder(this.serverKey);
        int key_size_in_bit = keyHolder.keySize;

        int cipherTextSize = key_size_in_bit <= 33 ? 128 : 256;
        byte[] p3 = new byte[cipherTextSize];
        int p3Result = KSNative.nativeEmeEncrypt(p3, this.serverKey, this.serverKey.length, p2, p2.length);

        if (p3Result != 0) {
            LogUtil.logError(StringLookup.lookup(EMPTY));
        }

        byte deviceIdBytes[] = loadDeviceId();
        byte[] p4 = encryptCbc(deviceIdBytes);

        byte[] sessionRequest = new byte[sessionInfo.length + 3 + p3.length + 1 + p4.length];
        System.arraycopy(sessionInfo, 0, sessionRequest, 0, sessionInfo.length);
        int pos = 0 + sessionInfo.length;

        sessionRequest[pos++] = 78;
        sessionRequest[pos++] = (byte) (p3.length >> 8 & 0xFF);
        sessionRequest[pos++] = (byte) (p3.length & 0xFF);
        System.arraycopy(p3, 0, sessionRequest, pos, p3.length);
        pos += p3.length;

        sessionRequest[pos++] = (byte) p4.length;
        System.arraycopy(p4, 0, sessionRequest, pos, p4.length);

        return this.codec.encode(sessionRequest);
    }

    protected byte[] buildPlainRequest() throws IOException, ProtocolException {
        byte[] sessionInfo = buildBaseMessage();
        return this.codec.encode(sessionInfo);
    }

    protected byte[] decodeBytes(byte[] p1) throws IOException, ProtocolException {
        return this.codec.decode(p1);
    }

    /**
     * Returns 0 for an empty array and -1 for any content; a null array throws.
     */
    public int validateEmpty(byte[] info) throws IOException, ProtocolException {
        if (info.length == 0) {
            return 0;
        } else {
            return -1;
        }
    }

    protected byte[] readBlock() throws IOException, ProtocolException {
        return this.codec.readBlock();
    }

    protected int checkBlock(byte[] info) throws IOException, ProtocolException {
        return this.codec.check(info);
    }

    protected byte[] encodeBytes(byte[] data) throws IOException, ProtocolException {
        return this.codec.encode(data);
    }

    /**
     * Reads a two-byte length and copies that many bytes into data; bytes after them are ignored.
     * Always returns 0 when the copy succeeds.
     */
    protected int parseData(byte[] response) throws IOException, ProtocolException, Exception {
        byte[] decoded = this.codec.decode(response);
        int pos = 0;
        int length = (decoded[pos++] & 0xFF) << 8;
        length += decoded[pos++] & 0xFF;
        this.data = new byte[length];
        System.arraycopy(decoded, pos, this.data, 0, length);
        return 0;
    }

    /**
     * Same steps as processBody: scheme from byte 0, bytes 1 and 2 skipped, the rest decrypted and
     * handed to parseKeyData.
     */
    protected void parseKeyBlock(byte[] response) throws IOException, ProtocolException {
        byte[] decoded = this.codec.decode(response);
        byte[] p1 = new byte[decoded.length - 3];
        System.arraycopy(decoded, 3, p1, 0, decoded.length - 3);

        byte[] decoded_p1 = this.decryptCbc(p1);
        this.scheme = (byte) (decoded[0] & 0xFF);
        this.parseKeyData(decoded_p1);
        LogUtil.logTagged(EMPTY, new StringBuilder(StringLookup.lookup(EMPTY)).append(decoded_p1).toString());
    }

    /**
     * Reads a file at a path built from libPath, encrypts it with the session keys, and sends the
     * base message, a two-byte ciphertext length and the ciphertext.
     */
    protected byte[] buildTaggedRequest(String libPath) throws IOException, ProtocolException {
        byte[] sessionInfo = buildBaseMessage();

        byte[] securedLibBytes = FileUtil.readFile(libPath + Messages.get(EMPTY));
        byte[] encrypted = encryptCbc(securedLibBytes);

        byte[] taggedRequest = new byte[sessionInfo.length + encrypted.length + 2];
        System.arraycopy(sessionInfo, 0, taggedRequest, 0, sessionInfo.length);
        int pos = 0 + sessionInfo.length;

        taggedRequest[pos++] = (byte) (encrypted.length >> 8 & 0xFF);
        taggedRequest[pos++] = (byte) (encrypted.length & 0xFF);
        System.arraycopy(encrypted, 0, taggedRequest, pos, encrypted.length);

        return this.codec.encode(taggedRequest);
    }

    protected int getStatus() {
        return this.status;
    }

    /**
     * Always adds 1 to 16 padding bytes, each holding the pad count. 20 bytes get 12 bytes of
     * value 12, giving 32, and 16 bytes get a full extra block of 16s. Returns null if the cipher
     * throws.
     */
    private byte[] encryptCbc(byte[] info) {
        int padSize = 16 - info.length % 16;
        byte[] padded = new byte[info.length + padSize];

        System.arraycopy(info, 0, padded, 0, info.length);
        int pos = 0;

        for (int i = 0; i < padSize; i++) {
            padded[info.length + pos++] = (byte) padSize;
        }

        byte[] encrypted = null;
        try {
            CbcCipher cipher = new CbcCipher();
            return cipher.encrypt(padded, this.iv, this.key);
        } catch (Exception e) {
            String ex = e.toString();
            return encrypted;
        }
    }

    /**
     * Returns null when decryption fails or yields null. The padding is left in place, so callers
     * rely on the length prefixes inside the plaintext and never read the trailing pad bytes.
     */
    private byte[] decryptCbc(byte[] info) {
        byte[] decrypted = null;
        try {
            CbcCipher cipher = new CbcCipher();
            decrypted = cipher.decrypt(info, this.iv, this.key);
            if (decrypted == null) {
                return null;
            }
        } catch (Exception e) {
            String ex = e.toString();
            return decrypted;
        }
        // A last byte above 16 cannot be a pad count written by encryptCbc, so only a warning is
        // logged and the data is still returned.
        if (decrypted[decrypted.length - 1] > 16) {
            LogUtil.logWarning(Messages.get(EMPTY));
        }
        return decrypted;
    }

    /**
     * Returns -101 when the first decoded byte is 1 and 0 for any other value.
     */
    protected int checkVersion(byte[] response) throws IOException, ProtocolException {
        byte[] decoded = this.codec.decode(response);
        if (decoded[0] == 1) {
            return -101;
        } else {
            return 0;
        }
    }

    /**
     * Produces a fixed 20-byte field filled with spaces (byte 32). A phone number of 10, 11 or 12
     * bytes is copied to its start; a number of any other length leaves the field all spaces.
     */
    private byte[] loadDeviceId() {
        this.deviceId = SimInfo.getPhoneNumber();
        byte[] rawId = this.deviceId.getBytes();
        byte[] paddedId = new byte[20];

        for (int i = paddedId.length - 1; i >= 0; i--) {
            paddedId[i] = 32;

        }

        if (rawId.length == 10) {
            System.arraycopy(rawId, 0, paddedId, 0, 10);
            return paddedId;
        }
        if (rawId.length == 11) {
            System.arraycopy(rawId, 0, paddedId, 0, 11);
            return paddedId;
        }
        if (rawId.length == 12) {
            System.arraycopy(rawId, 0, paddedId, 0, 12);
        }
        return paddedId;
    }

    /**
     * Splits decrypted key data according to scheme. The layouts differ only in which fields exist
     * and whether they are length-prefixed. Fields the chosen scheme does not touch keep their
     * earlier values, and an unknown scheme changes nothing.
     */
    private void parseKeyData(byte[] p1) {
        LogUtil.logTagged(EMPTY, new StringBuilder(Messages.get(EMPTY)).append(p1).toString());
        int pos = 0;
        switch (this.scheme) {
            // Byte 2 holds the entry count. Each entry is 2 skipped bytes, a 20-byte short key and
            // a 32-byte long key, 54 bytes in all. With 2 entries the keys end at offset 111, the
            // extra length sits at 111 and 112, and the extra data starts at 113.
            case 20:
                this.entryCount = p1[2] & 255;
                this.shortKeys = new byte[this.entryCount][];
                this.longKeys = new byte[this.entryCount][];
                pos = 3;
                int i = 0;
                while (i < this.entryCount) {
                    pos += 2;
                    this.shortKeys[i] = new byte[20];
                    this.longKeys[i] = new byte[SESSION_KEY_LENGTH];
                    System.arraycopy(p1, pos, this.shortKeys[i], 0, 20);
                    pos += 20;
                    System.arraycopy(p1, pos, this.longKeys[i], 0, SESSION_KEY_LENGTH);
                    pos += SESSION_KEY_LENGTH;
                    i++;
                }

                LogUtil.logTagged(EMPTY, new StringBuilder(Messages.get(EMPTY)).append(this.shortKeys).toString());
                LogUtil.logTagged(EMPTY, new StringBuilder(StringLookup.lookup(EMPTY)).append(this.longKeys).toString());
                int dataLength = ((p1[pos] & 0xFF) << 8);
                dataLength += (p1[++pos] & 0xFF);
                this.extra = new byte[dataLength];
                pos++;
                System.arraycopy(p1, pos, this.extra, 0, dataLength);
                LogUtil.logTagged(EMPTY, new StringBuilder(Messages.get(EMPTY)).append(this.extra).toString());
                return;
            // Entries are a two-byte length followed by that many key bytes, and a length-prefixed
            // extra block follows the last entry.
            case 19:
                this.entryCount = p1[2] & 255;
                pos = 3;
                this.keys = new byte[this.entryCount][];
                for (int i2 = 0; i2 < this.entryCount; i2++) {
                    int keyLength = (p1[pos] & 0xFF) << 8;
                    pos++;
                    keyLength += p1[pos] & 0xFF;
                    pos++;
                    this.keys[i2] = new byte[keyLength];
                    System.arraycopy(p1, pos, this.keys[i2], 0, keyLength);
                    pos += keyLength;
                }
                LogUtil.logTagged(EMPTY, new StringBuilder(Messages.get(EMPTY)).append(this.keys).toString());
                int i3 = (p1[pos] & 0xFF) << 8;
                pos++;
                int dataLength2 = i3 + (p1[pos] & 0xFF);
                this.extra = new byte[dataLength2];
                pos++;
                System.arraycopy(p1, pos, this.extra, 0, dataLength2);
                LogUtil.logTagged(EMPTY, new StringBuilder(StringLookup.lookup(EMPTY)).append(this.extra).toString());
                return;
            // Same entry layout as scheme 19 but with no extra block. pos ends each pass at the
            // next length: a length of 5 at offset 3 copies offsets 5 to 9 and moves pos to 10.
            case 17:
            case 18:
                this.entryCount = p1[2] & 255;
                pos = 3 ;
                this.keys = new byte[this.entryCount][];
                for (int i4 = 0; i4 < this.entryCount; i4++) {
                    int keyLength2 = (p1[pos] & 0xFF) << 8;

                    keyLength2 += p1[++pos] & 0xFF;

                    this.keys[i4] = new byte[keyLength2];
                    System.arraycopy(p1, pos + 1, this.keys[i4], 0, keyLength2);
                    pos += keyLength2 + 1;
                }
                LogUtil.logTagged(EMPTY, new StringBuilder(StringLookup.lookup(EMPTY)).append(this.keys).toString());
                return;
            // Fixed offsets: bytes 0 and 1 are skipped, the short key is at 2 to 21, the long key
            // at 22 to 53, the extra length at 54 and 55, and the extra data from 56.
            case 4:
                this.shortKeys = new byte[1][];
                this.longKeys = new byte[1][];
                this.shortKeys[0] = new byte[20];
                this.longKeys[0] = new byte[SESSION_KEY_LENGTH];
                System.arraycopy(p1, 2, this.shortKeys[0], 0, 20);
                System.arraycopy(p1, 22, this.longKeys[0], 0, SESSION_KEY_LENGTH);
                LogUtil.logTagged(EMPTY, new StringBuilder(Messages.get(EMPTY)).append(this.shortKeys).toString());
                LogUtil.logTagged(EMPTY, new StringBuilder(StringLookup.lookup(EMPTY)).append(this.longKeys).toString());
                int dataLength5 = ((p1[54] & 0xFF) << 8);
                dataLength5 += p1[55] & 0xFF;
                this.extra = new byte[dataLength5];
                System.arraycopy(p1, 56, this.extra, 0, dataLength5);
                LogUtil.logTagged(EMPTY, new StringBuilder(Messages.get(EMPTY)).append(this.extra).toString());
                return;
            // A length-prefixed key at offset 0, then a length-prefixed extra block right after
            // it.
            case 3:
                this.keys = new byte[1][];
                int keyLength = (p1[0] & 0xFF) << 8;
                keyLength += p1[1] & 0xFF;
                this.keys[0] = new byte[keyLength];
                System.arraycopy(p1, 2, this.keys[0], 0, keyLength);
                pos = 2 + keyLength;
                LogUtil.logTagged(EMPTY, new StringBuilder(Messages.get(EMPTY)).append(this.keys).toString());
                int dataLength3 = ((p1[pos] & 0xFF) << 8);
                int dataLength4 = dataLength3 + (p1[++pos] & 0xFF);
                this.extra = new byte[dataLength4];
                System.arraycopy(p1, ++pos, this.extra, 0, dataLength4);
                LogUtil.logTagged(EMPTY, new StringBuilder(StringLookup.lookup(EMPTY)).append(this.extra).toString());
                return;
            // Only a length-prefixed key at offset 0; anything after it is ignored. Scheme -1
            // below reads the same way.
            case 1:
            case 2:
                this.keys = new byte[1][];
                int keyLength5 = (p1[0] & 0xFF) << 8;
                keyLength5 += p1[1] & 0xFF;
                this.keys[0] = new byte[keyLength5];
                System.arraycopy(p1, 2, this.keys[0], 0, keyLength5);
                LogUtil.logTagged(EMPTY, new StringBuilder(StringLookup.lookup(EMPTY)).append(this.keys).toString());
                return;
            case -1:
                this.keys = new byte[1][];
                int plainKeyLength = ((p1[0] & 0xFF) << 8) + (p1[1] & 0xFF);
                this.keys[0] = new byte[plainKeyLength];
                System.arraycopy(p1, 2, this.keys[0], 0, plainKeyLength);
                LogUtil.logTagged(EMPTY, new StringBuilder(StringLookup.lookup(EMPTY)).append(this.keys).toString());
                return;
            default:
                return;
        }
    }

    /**
     * Hashes the seed, then hashes each digest again, and joins three 20-byte digests into 60
     * bytes. Bytes 0 to 15 become the iv, 16 to 31 the key and 32 to 51 the MAC key; bytes 52 to
     * 59 are not used. The target arrays must hold at least 16, 16 and 20 bytes. Always returns 1.
     */
    static int deriveKeys(byte[] p1, byte[] iv, byte[] key, byte[] macKey) {
        Sha1Digest sha1 = new Sha1Digest();
        byte[] digest1 = sha1.digest(p1);
        byte[] digest2 = sha1.digest(digest1);
        byte[] digest3 = sha1.digest(digest2);

        byte[] allBytes = new byte[60];
        System.arraycopy(digest1, 0, allBytes, 0, 20);
        System.arraycopy(digest2, 0, allBytes, 20, 20);
        System.arraycopy(digest3, 0, allBytes, 40, 20);

        System.arraycopy(allBytes, 0, iv, 0, 16);
        System.arraycopy(allBytes, 16, key, 0, 16);
        System.arraycopy(allBytes, 32, macKey, 0, 20);

        return 1;
    }

    /**
     * Byte 0 is the SIM type and bytes 1 to 20 the padded device id. Every request builder puts
     * this block first, and the fixed 21 here is why the other builders use 23 for the base
     * message plus a two-byte length.
     */
    private byte[] buildBaseMessage() {
        byte[] deviceId = loadDeviceId();
        byte[] baseMessage = new byte[21];
        baseMessage[0] = SimInfo.getSimType();
        System.arraycopy(deviceId, 0, baseMessage, 1, 20);
        return baseMessage;
    }

    protected byte[] buildCloseRequest() throws IOException, ProtocolException, Exception {
        byte[] sessionInfo = buildBaseMessage();
        return this.codec.encode(sessionInfo);
    }

    /**
     * Returns false as soon as the lengths or any byte differ; a null argument throws.
     */
    private boolean equalBytes(byte[] bytes1, byte[] bytes2) {
        int length = bytes1.length;
        if (length != bytes2.length) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            if (bytes1[i] != bytes2[i]) {
                return false;
            }
        }
        return true;
    }

}
